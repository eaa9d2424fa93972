/*
 * Unlocks the app with a drawn pattern. The lock view reports each finished pattern as a string,
 * which is compared with the one stored under Constants.patternPasswordKey. A match opens the
 * screen named by the "Activity" extra. A mismatch, a missing stored pattern or any exception
 * clears the drawing so the user can try again. The forgot button leaves for ForgotPassword
 * instead.
 */
package com.zenlavex.videolocker.equalizerplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.videolocker.equalizerplayer.Security.ForgotPassword;
import com.zenlavex.videolocker.equalizerplayer.Utils.InterstitialAdManager;
import com.zenlavex.videolocker.equalizerplayer.Utils.MaterialLockView;
import com.zenlavex.videolocker.equalizerplayer.Utils.PrefsHelper;
import com.zenlavex.videolocker.equalizerplayer.Utils.Constants;

import java.util.List;

public class PatternLoakActivity extends AppCompatActivity {
    Button forgotPasswordButton;

    TextView titleView;

    private MaterialLockView patternLockView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pattern_loak);
        titleView = findViewById(R.id.private_title);
        patternLockView = findViewById(R.id.privatepattern_lock);
        forgotPasswordButton = findViewById(R.id.btn_forgotpassword);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(PatternLoakActivity.this, ForgotPassword.class);
                // Starts the recovery screen in a new task and finishes this one, so Back does not
                // return to the lock.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        patternLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override public void onPatternStart() {
                super.onPatternStart();
                titleView.setText("Pattern Recognizing..");
            }

            @Override public void onPatternDetected(List<MaterialLockView.Cell> pattern, String simplePattern) {
                try {
                    String pass = PrefsHelper.getString(PatternLoakActivity.this, Constants.patternPasswordKey);
                    Log.e("Constraints", "onPatternDetected");
                    if (pass != null) {
                        // The comparison ignores case, so a stored string that differs only in
                        // letter case still unlocks.
                        if (pass.equalsIgnoreCase(simplePattern)) {
                            patternLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                            Handler handler = new Handler();
                            // The 200 ms delay keeps the Correct state on screen briefly before
                            // moving on.
                            handler.postDelayed(new Runnable() { @Override public void run() {
                                // "HiddenFolder" opens HiddenVideoActivity, and "SplashActivity",
                                // as sent by SplashActivity, opens MainActivity. Any other value
                                // starts nothing and leaves this screen open.
                                if (getIntent().getStringExtra("Activity").equals("HiddenFolder")) {
                                    startActivity(new Intent(PatternLoakActivity.this, HiddenVideoActivity.class));
                                    finish();
                                } else if (getIntent().getStringExtra("Activity").equals("SplashActivity")) {
                                    startActivity(new Intent(PatternLoakActivity.this, MainActivity.class));
                                    finish();
                                }
                                // This check runs after either branch, and the ad is shown only
                                // while SplashActivity.passwordVerified is false.
                                if (!SplashActivity.passwordVerified) {
                                    InterstitialAdManager.showAd(0);
                                }
                            } }, 200);
                        } else {
                            titleView.setText("Enter Correct Pattern");
                            patternLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                            patternLockView.clearPattern();
                        }
                    } else {
                        patternLockView.clearPattern();
                        Toast.makeText(PatternLoakActivity.this, "Please Set Pattern First!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    patternLockView.clearPattern();
                }
                super.onPatternDetected(pattern, simplePattern);
            }
        });
    }
}
