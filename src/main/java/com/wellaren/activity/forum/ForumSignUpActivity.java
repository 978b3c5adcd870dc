package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen of the larger program beyond this code: here it only opens. */
public final class ForumSignUpActivity extends AppCompatActivity {
}
