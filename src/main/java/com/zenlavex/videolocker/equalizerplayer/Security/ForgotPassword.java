/*
 * Lets the user replace the lock pattern after answering the stored security question. The submit
 * button compares the typed answer with the saved one. On a match it swaps the question panel for
 * the pattern view, which is the only path shown here that reveals that view. A pattern drawn
 * there overwrites the saved pattern string and closes the screen.
 */
package com.zenlavex.videolocker.equalizerplayer.Security;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.videolocker.equalizerplayer.R;
import com.zenlavex.videolocker.equalizerplayer.Utils.Constants;
import com.zenlavex.videolocker.equalizerplayer.Utils.MaterialLockView;
import com.zenlavex.videolocker.equalizerplayer.Utils.PrefsHelper;

import java.util.List;

/**
 * Shows the saved security question. The right answer lets the user draw a new pattern, which
 * replaces the saved one.
 */
public class ForgotPassword extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        final EditText answerText = findViewById(R.id.answerText);
        final View questionLayout = findViewById(R.id.questionLayout);
        final TextView patternTitle = findViewById(R.id.patternTitle);
        final MaterialLockView patternView = findViewById(R.id.patternView);
        ((TextView) findViewById(R.id.questionText)).setText(PrefsHelper.getString(this, Constants.securityQuestionKey));

        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so stray spaces around a correct answer do not cause a rejection;
                // SecurityQuestion stores the answer trimmed too.
                String answer = answerText.getText().toString().trim();
                // A blank entry is refused outright, whatever is stored. The comparison ignores
                // case, so "rice" matches a saved "Rice".
                if (answer.isEmpty() || !answer.equalsIgnoreCase(PrefsHelper.getString(ForgotPassword.this, Constants.securityAnswerKey))) {
                    Toast.makeText(ForgotPassword.this, "Wrong answer", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The same panel swap as in SecurityQuestion: the question goes away and the
                // pattern title and grid appear.
                questionLayout.setVisibility(View.GONE);
                patternTitle.setVisibility(View.VISIBLE);
                patternView.setVisibility(View.VISIBLE);
            }
        });

        patternView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String simplePattern) {
                // simplePattern is MaterialLockView's digit string, for example "789" for the
                // bottom row. It goes under the same key that SecurityQuestion writes.
                PrefsHelper.saveString(ForgotPassword.this, Constants.patternPasswordKey, simplePattern);
                Toast.makeText(ForgotPassword.this, "New pattern saved", Toast.LENGTH_SHORT).show();
                finish();
                // Runs after finish(); it calls the base listener's empty method, so it adds no
                // behaviour.
                super.onPatternDetected(pattern, simplePattern);
            }
        });
    }
}
