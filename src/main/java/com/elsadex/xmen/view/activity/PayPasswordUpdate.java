/*
 * Lets a logged-in user change the pay password. check validates three fields in order, and only a
 * fully valid entry reaches updatePayPassword, which sends the user id with the old and new
 * passwords to the comment service. The isLoading flag, set in check and cleared in both
 * callbacks, blocks a second request while one is pending, and the progress dialog covers the same
 * span. The forget-password button hands off to PayPasswordActivity with status 1 and no type,
 * which opens its first-entry step.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.Map;

/**
 * 修改支付密码
 *
 */
public class PayPasswordUpdate extends MyActivity {

    /**
     * ViewManager key; it is added in onCreate and removed in onDestroy.
     */
    private static final int ACTIVITY_PAYPASSWORD = 934;
    private TextView textHide,textTitle;
    private EditText editOldPass, editNewPass, editNewPassAgain;
    private String userId;
    /**
     * True from the moment a request is sent until either callback runs; save taps in between are
     * ignored.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(ACTIVITY_PAYPASSWORD, this);
        setContentView(R.layout.activity_update_pay);
        initCrotrol();
    }

    /**
     * 初始化控件
     */
    private void initCrotrol(){
        Map<String, Object> user = LoginInfoManage.getInstance().getUserInfo();
        if (user != null)
            userId = user.get("id") + "";
        textHide = (TextView)findViewById(R.id.tvRegister);
        textTitle = (TextView)findViewById(R.id.tvTitle);
        editOldPass= (EditText)findViewById(R.id.pay_old_pass);
        editNewPass = (EditText)findViewById(R.id.pay_new_pass);
        editNewPassAgain = (EditText)findViewById(R.id.pay_new_pass_again);
        setData();
    }

    private void setData(){
        // The top-bar right-hand view has no use on this screen.
        textHide.setVisibility(View.GONE);
        textTitle.setText(R.string.update_pay_password);
    }

    public void click(View view){
        if (view != null){
            int key = view.getId();
            switch (key) {
                case R.id.login_back:// 返回
                    finish();
                    break;
                case R.id.button_done:// 保存 
                    check();
                    break;
                case R.id.forget_password:// 忘记密码
                    Intent intentForget = new Intent(PayPasswordUpdate.this,
                            PayPasswordActivity.class);
                    Bundle bundleForget = new Bundle();
                    // Only status is sent, so PayPasswordActivity's type defaults to 0 and the
                    // user starts by entering a new password.
                    bundleForget.putInt("status", 1);
                    intentForget.putExtras(bundleForget);
                    startActivity(intentForget);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 判断输入信息
     */
    private void check(){
        // Checks run in a fixed order and stop at the first failure with one toast. The old, new
        // and repeat fields must each be non-empty and exactly 6 characters, and then new and
        // repeat must match. For example, old "123456", new "654321" and repeat "654320" pass
        // every length check but fail on the mismatch.
        String oldPassword = editOldPass.getText().toString();
        String newPassword = editNewPass.getText().toString();
        String newPasswordAgain = editNewPassAgain.getText().toString();
        if (oldPassword != null && oldPassword.length() != 0){
            if (oldPassword != null && oldPassword.length() != 6){
                String input_oldPass_length = getResources().getString(R.string.input_old_pass_length);
                Toast.makeText(this,input_oldPass_length,Toast.LENGTH_SHORT).show();
            }else {
                if (newPassword != null && newPassword.length() != 0){
                    if (newPassword != null && newPassword.length() != 6){
                        // Length errors for the new and repeat fields show the same message as the
                        // old-password length check.
                        String input_oldPass_length = getResources().getString(R.string.input_old_pass_length);
                        Toast.makeText(this,input_oldPass_length,Toast.LENGTH_SHORT).show();
                    }else {
                        if (newPasswordAgain != null && newPasswordAgain.length() != 0){
                            if (newPasswordAgain != null && newPasswordAgain.length() != 6){
                                String input_oldPass_length = getResources().getString(R.string.input_old_pass_length);
                                Toast.makeText(this,input_oldPass_length,Toast.LENGTH_SHORT).show();
                            }else {
                                if (newPassword != null && newPasswordAgain != null && !newPassword.equals(newPasswordAgain)){
                                    String input_oldPass_length = getResources().getString(R.string.password_not_same);
                                    Toast.makeText(this,input_oldPass_length,Toast.LENGTH_SHORT).show();
                                }else {
                                    // The flag is set before the call, so a second tap arriving
                                    // before a callback does nothing.
                                    if(!isLoading){
                                        isLoading = true;
                                        updatePayPassword(oldPassword,newPassword);
                                    }
                                }
                            }
                        }else {
                            String input_oldPass = getResources().getString(R.string.input_new_pass_again);
                            Toast.makeText(this,input_oldPass,Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    String input_oldPass = getResources().getString(R.string.input_new_pass);
                    Toast.makeText(this,input_oldPass,Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            String input_oldPass = getResources().getString(R.string.input_old_pass);
            Toast.makeText(this,input_oldPass,Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 修改支付密码
     */
    private void updatePayPassword(final String oldPassword,final String newPassword) {
        // The dialog starts before the request and is stopped in whichever callback runs.
        ProgressDialogManager.getInstance().startProgressDialog(this, "");
        XMenModel.getInstance().getCommentService().updatePayPassword(userId, oldPassword, newPassword, new CallbackListener() {

            @Override
            public void onError(String error) {
                // Clearing the flag lets the user retry after an error; the fields keep their
                // text.
                isLoading = false;
                Toast.makeText(PayPasswordUpdate.this, error, Toast.LENGTH_SHORT).show();
                ProgressDialogManager.getInstance().stopProgressDialog();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onCallback(Object object) {
                isLoading = false;
                ProgressDialogManager.getInstance().stopProgressDialog();
                String update_success = getResources().getString(R.string.update_password_success);
                Toast.makeText(PayPasswordUpdate.this, update_success, Toast.LENGTH_SHORT).show();
                // On success the screen closes, returning to the screen that launched it.
                finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewManager.getInstance().destoryActivity(ACTIVITY_PAYPASSWORD, this);
    }

}
