/*
 * Full-window screen showing how to grant the accounts permission; its back-to-app text performs
 * an ordinary back press, which closes the screen.
 */
package com.velvitra.stash.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velvitra.stash.R;

public class GetAccountsGrantGuideActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grant_get_accounts);
        // -1 is the platform's match-parent value, so the window spans the full width and height.
        getWindow().setLayout(-1, -1);
        findViewById(R.id.text_get_accounts_back_to_stash).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }
}
