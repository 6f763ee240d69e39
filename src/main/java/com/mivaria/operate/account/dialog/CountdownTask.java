/*
 * Periodic timer task that drives the verification-code countdown label. On each tick it updates
 * the shared dialog state, and when the rounds run out it restores the send-code label and
 * detaches itself from the timer. It follows the same steps as the anonymous task built in
 * LoginDialog.startCountdown.
 */
package com.mivaria.operate.account.dialog;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.provider.TimeMachine;
import com.mivaria.operate.support.Res;

class CountdownTask extends TimeMachine.PeriodTask {
    public final LoginDialog dialog;
    public final EditText input;
    public final TextView countdownView;
    public final TimeMachine timer;

    public CountdownTask(LoginDialog dialog, long period, EditText input, TextView countdownView, TimeMachine timer) {
        super(period);
        this.dialog = dialog;
        this.input = input;
        this.countdownView = countdownView;
        this.timer = timer;
    }

    @Override
    public void onTick(boolean firstRun, long now, long count, long next) {
        // 当前轮数 + 1 >= 最大轮询数，轮询结束
        if ((count + 1) >= total) {
            // Trimmed text is tested here, so a field holding only spaces counts as empty and
            // leaves the state IDLE.
            boolean isEmpty = TextUtils.isEmpty(input.getText().toString().trim());
            countdownView.setTextColor(Color.parseColor(isEmpty ? "#959595" : "#FF4F5B"));
            dialog.state = isEmpty ? LoginDialog.STATE_IDLE : LoginDialog.STATE_FILLED;
            countdownView.setText(Res.string("thee_ope_account_code_send"));

            //计数器取消并删除
            timer.cancel();
            // cancel stops the timer and removeTask detaches this task, so it cannot tick again.
            timer.removeTask(this);
        } else {
            // 如果当前轮数为 0，倒计时开始
            if (count == 0) {
                countdownView.setTextColor(Color.parseColor("#959595"));
                dialog.state = LoginDialog.STATE_IDLE;
            }

            countdownView.setText(Res.getString(Res.string("thee_ope_account_code_interval"),
                    total - count - 1));
            // While the state is COUNTDOWN, the input watchers leave colours and state alone and
            // loginWithAgreement ignores clicks.
            dialog.state = LoginDialog.STATE_COUNTDOWN;
        }
    }
}
