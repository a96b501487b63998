/*
 * Copies plain text to the system clipboard, choosing at run time between the framework clipboard
 * manager from API 11 on and the older text-only manager. init must run first with a Context so
 * the matching static field is set. copy then takes the same API-level branch, so it uses only the
 * field that init filled.
 */
package jp.cytatix.pocolondungeons.lib;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import jp.cytatix.pocolondungeons.MainActivity;

public class GRCopyPasteBoard
{
    /** バージョンコード判定の境界値(クリップボードクラス切り替え) */
    private static final int CLIPBOARD_BOARDER = Build.VERSION_CODES.HONEYCOMB;
    
    /** クリップボードClass */
    private static android.content.ClipboardManager _clipboard = null;							// ClipboardManagerは INDEX 11(3.0) 以上有効
    /**
     * init sets only one of these two managers, depending on the API level, and the other stays
     * null.
     */
    private static android.text.ClipboardManager _clipboardOld = null;	// ClipboardManagerは INDEX 11(3.0) より前
    
    
    /**
     * コピペ初期化
     */
    public static void init(Context context)
    {
        // This test must agree with the one in copy, since copy dereferences whichever field this
        // branch was expected to set.
        if (MainActivity.getAPILevel() >= CLIPBOARD_BOARDER)
        {
            GRCopyPasteBoard._clipboard = (android.content.ClipboardManager)context.getSystemService(context.CLIPBOARD_SERVICE);
        }
        else
        {
            GRCopyPasteBoard._clipboardOld = (android.text.ClipboardManager)context.getSystemService(context.CLIPBOARD_SERVICE);
        }
    }//End init

    /**
     * 文字列のコピー
     * @param text 文字列
     */
    public static void copy(String text)
    {
        if (MainActivity.getAPILevel() >= CLIPBOARD_BOARDER)
        {
            GRCopyPasteBoard.copy_api11(text);
        }
        else 
        {
            GRCopyPasteBoard._clipboardOld.setText(text);
        }

    }//End copy
    
    /**
     * クリップボードにテキストをコピーする（api11以上のみ）
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void copy_api11(String text)
    {
        // Builds a one-item clip labelled "data" with the text/plain MIME type and makes it the
        // primary clip, replacing whatever the clipboard held.
        ClipData.Item item = new ClipData.Item(text);
        String[] type = new String[1];
        type[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
        ClipData clipdata = new ClipData("data", type, item);
        GRCopyPasteBoard._clipboard.setPrimaryClip(clipdata);
    }//End copy_api11

}
