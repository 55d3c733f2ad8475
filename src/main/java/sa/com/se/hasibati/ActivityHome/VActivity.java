package sa.com.se.hasibati.ActivityHome;

import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import sa.com.se.hasibati.R;

/**
 * Shown for an account that exists but has no bill yet: a message and the way back.
 */
public class VActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v);

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(VActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
