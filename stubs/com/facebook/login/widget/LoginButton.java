// Stand-in for the Facebook SDK's LoginButton: a plain Button (usable in layout XML) whose click
// starts the log-in: startActivityForResult on its Activity with an Intent of action
// "com.facebook.LOGIN" (String[] extra "permissions": the read permissions set) and request code
// LoginManager.REQUEST_CODE (64206). The answer comes back through
// CallbackManager.onActivityResult; LoginManager documents the result extras ("user_id", "token").
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginManager;

public class LoginButton extends Button {
    private String[] readPermissions = new String[0];

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            Context c = getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            Intent intent = new Intent(LoginManager.ACTION_LOGIN).putExtra("permissions", readPermissions);
            ((Activity) c).startActivityForResult(intent, LoginManager.REQUEST_CODE);
        });
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = permissions;
    }
}
