/*
 * Runs the first set-up of the locker in two steps on one screen. The Next button only checks that
 * an answer was typed, then reveals the pattern grid. Nothing is stored until a pattern is drawn;
 * at that point the question, answer, set-up flag and pattern are written in one go, and the
 * screen hands over to MainActivity.
 */
package com.zenlavex.videolocker.equalizerplayer.Security;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.videolocker.equalizerplayer.MainActivity;
import com.zenlavex.videolocker.equalizerplayer.R;
import com.zenlavex.videolocker.equalizerplayer.Utils.Constants;
import com.zenlavex.videolocker.equalizerplayer.Utils.MaterialLockView;
import com.zenlavex.videolocker.equalizerplayer.Utils.PrefsHelper;

import java.util.List;

/**
 * First set-up of the locker: the user picks a security question and types its answer, then draws
 * the pattern. All of it is saved together, and the user goes back to the main screen.
 */
public class SecurityQuestion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        final Spinner questionSpinner = findViewById(R.id.questionSpinner);
        final EditText answerText = findViewById(R.id.answerText);
        final View questionLayout = findViewById(R.id.questionLayout);
        final TextView patternTitle = findViewById(R.id.patternTitle);
        final MaterialLockView patternView = findViewById(R.id.patternView);

        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only check on the answer is that it is not blank after trimming; the
                // question always comes from the spinner's current item.
                if (answerText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(SecurityQuestion.this, "Please enter the answer", Toast.LENGTH_SHORT).show();
                    return;
                }
                questionLayout.setVisibility(View.GONE);
                patternTitle.setVisibility(View.VISIBLE);
                patternView.setVisibility(View.VISIBLE);
            }
        });

        patternView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String simplePattern) {
                // Leaving the screen after Next but before drawing stores nothing, because every
                // write happens here.
                PrefsHelper.saveString(SecurityQuestion.this, Constants.securityQuestionKey, questionSpinner.getSelectedItem().toString());
                // Trimmed the same way ForgotPassword trims the typed answer, so the later
                // comparison matches.
                PrefsHelper.saveString(SecurityQuestion.this, Constants.securityAnswerKey, answerText.getText().toString().trim());
                // This flag marks set-up as done.
                PrefsHelper.saveBoolean(SecurityQuestion.this, Constants.questionSetKey, true);
                // Every drawn pattern is accepted, including a single cell, because no length
                // check is made.
                PrefsHelper.saveString(SecurityQuestion.this, Constants.patternPasswordKey, simplePattern);
                Toast.makeText(SecurityQuestion.this, "Pattern saved", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(SecurityQuestion.this, MainActivity.class));
                // MainActivity is started before this screen finishes, so going back does not
                // return to set-up.
                finish();
                super.onPatternDetected(pattern, simplePattern);
            }
        });
    }
}
