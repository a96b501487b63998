/*
 * Turns the integer build mode from native code into a BuildMode, using NONE for unknown values,
 * and reports whether that mode is DEBUG or TEST.
 */
package jp.cytatix.pocolondungeons;

public class GRUtility {

	public static BuildMode getBuildMode(){
		return BuildMode.valueOf( getBuildModeJNI() );
	}
	private static native int getBuildModeJNI();


	//Debug, Testの場合はtrueを返す
	public static boolean isBuildModeDebugTest(){
		BuildMode buildMode = getBuildMode();
		if ( buildMode == BuildMode.DEBUG || buildMode == BuildMode.TEST ){
			return true;
		}
		return false;
	}

	// ビルドモード種類
	public enum BuildMode {
		NONE(-1),
		// デバッグ
		DEBUG(0),
		// テスト
		TEST(1),
		// ステージング
		STAGING(2),
		// リリース
		RELEASE(3);

		private final int value;

		private BuildMode( int value ){
			this.value = value;
		}

		/**
		 * Scans the constants in order, so 2 gives STAGING and 7 gives NONE.
		 */
		public static BuildMode valueOf( int value ){
			for ( BuildMode m: BuildMode.values() ) {
				if ( m.getInt() == value ) {
					return m;
				}
			}

			return NONE;
		}

		public int getInt() { return value; }
	}
}
