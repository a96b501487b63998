package jp.cytatix.pocolondungeons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager.LayoutParams;

public class DialogActivity extends Activity {
    private boolean m_isAct = false;
    private Handler m_handler;

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ロック画面上に表示し、画面をオンにする
        getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON);

        // Id 0 is the only id onCreateDialog builds; any other id yields null.
        showDialog(0);

        //13秒後に自動終了
        m_handler = new Handler();
        // After 13000 ms, if neither button has been pressed, the dialog is closed and the whole
        // process exits. The timer is removed in onDestroy, so once the dialog is recreated (e.g.
        // on rotation) only the showing dialog's own timer counts.
        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // m_isAct belongs to this dialog and is set before acting, so whichever of timeout,
                // launch or close runs first wins and the others do nothing.
                if(m_isAct == false) {
                    m_isAct = true;
                    try {
                        // dismissDialog throws IllegalArgumentException if dialog 0 is not
                        // showing; that is caught so finish and exit still run.
                        dismissDialog(0);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    finish();
                    // The process is ended outright, not just this activity.
                    System.exit(0);
                }
            }
        }, 13000);
    }

    @Override
    protected void onDestroy() {
        m_handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon);
                builder.setTitle(R.string.app_long_name);

                Intent i = getIntent();
                // The message text comes from the "message" extra of the launching intent.
                builder.setMessage(i.getStringExtra("message"));

                builder.setNegativeButton("起動する", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if(m_isAct == false) {
                            m_isAct = true;
                            // The keyguard is dismissed only when the user chooses to launch,
                            // since onCreate only shows the activity over the lock screen.
                            getWindow().addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                            // NEW_TASK is needed to start an activity from the application
                            // context, and CLEAR_TOP reuses an existing MainActivity task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                        }
                    }
                });

                builder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(m_isAct == false) {
                            m_isAct = true;
                            try {
                                // Here too the exception is caught so that finish and exit still
                                // run.
                                dismissDialog(0);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            finish();
                            System.exit(0);
                        }
                    }
                });

                return builder.create();

            default:
                return null;
        }
    }
}
