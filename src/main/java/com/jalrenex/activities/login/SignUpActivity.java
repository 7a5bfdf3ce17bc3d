/*
 * Registration screen built on BaseProfileActivity, which supplies the shared profile form. It
 * selects its own layout and clears IS_UPDATE before the base onCreate runs. It adds a password
 * field with a show-password checkbox and a terms line that opens WebActivity. setUserInfo extends
 * the base version by adding the typed password to mUserInfo.
 */
package com.jalrenex.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrenex.activities.BaseProfileActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.utils.WebActivity;

public class SignUpActivity extends BaseProfileActivity {
    
    private EditText mPasswordEt;
    private CheckBox mShowPassCB;
    private TextView terms; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both the layout and IS_UPDATE are set before super.onCreate, so they are already in
        // place during the base class's own onCreate.
        setContentView(R.layout.sign_up_fragment);
        IS_UPDATE = false;
        super.onCreate(savedInstanceState);
    }
    
    @SuppressWarnings("deprecation") @Override
    protected void initViews() {
        super.initViews();
        mPasswordEt = (EditText) findViewById(R.id.password_et);
        mShowPassCB = (CheckBox) findViewById(R.id.show_pass);
        terms = (TextView) findViewById(R.id.tv_for_terms);
        // The terms and privacy policy parts are wrapped in <u> tags so that Html.fromHtml renders
        // them underlined.
        String setToTerms = getString(R.string.by_registering_i_agree_to_the) + " " + 
                "<u>" + getString(R.string.terms) + "</u>" + 
                " " + getString(R.string.and)+ " " + 
                "<u>" + getString(R.string.privacy_policy) + "</u>";
        
        terms.setText(Html.fromHtml(setToTerms)); 
        
        // The whole TextView is one click target, so terms and privacy policy both open the same
        // WebActivity.
        terms.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activ_in, R.anim.activ_out);
                
            }
        });
        
        mShowPassCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the password with the password transformation, and checked shows
                // it as plain text.
                if (!isChecked) {
                    mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
    }
    
    @Override
    protected void setUserInfo() {
        super.setUserInfo();
        // The password is read from the field at the moment setUserInfo runs, after the base class
        // has filled its own fields.
        mUserInfo.setUserPasscode(mPasswordEt.getText().toString());
    }
    
    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getString(R.string.title_sign_up));
    }
}
