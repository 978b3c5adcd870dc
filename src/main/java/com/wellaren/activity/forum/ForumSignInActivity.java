/*
 * Lets the user sign in to one forum module: the button saves both fields through AuthService
 * under the module from the intent, then closes with RESULT_OK, so the host's request-code-3
 * branch rebuilds the account screen.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.amazigh.world.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;

/**
 * Takes a user name and password and stores them for the module in ARG_MODULE_ID; the account screen signs in
 * with them when it loads.
 */
public final class ForumSignInActivity extends AppCompatActivity {
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationContext appContext = (ApplicationContext) getApplication();
				// Without an ARG_MODULE_ID extra the id is 0, and getModule makes and keeps a
				// module 0, so the fields are stored under user_name_0 and password_0.
				ForumModule module = appContext.forumService.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
				appContext.authService.setUserName(module, ((EditText) findViewById(R.id.user_name)).getText().toString());
				appContext.authService.setPassword(module, ((EditText) findViewById(R.id.password)).getText().toString());
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
