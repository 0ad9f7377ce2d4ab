/*
 * A form for suggesting a song, with title, artist and description. The submit button requires a
 * title and a description; the artist may stay blank. submitSuggestion then checks the network and
 * runs a SuggestionTask with parameters built by SongHelper. A progress dialog shows while it
 * runs. A result of "1" clears the fields and shows a success dialog, and any other result only
 * closes the progress dialog.
 */
package com.solsario.pro;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solsario.utils.SongHelper;

import app.core.asynctask.SuggestionTask;
import app.core.listener.SuggestionListener;

public class SuggestionActivity extends AppCompatActivity {
    private SongHelper uiHelper;
    private ProgressDialog progressDialog;
    private EditText titleInput;
    private EditText artistInput;
    private EditText descriptionInput;

    private void showSuccessDialog(String message) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.upload_success));
        builder.setMessage(message);
        // The empty handler still works, because an AlertDialog closes when one of its buttons is
        // tapped.
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void submitSuggestion() {
        if (uiHelper.isNetworkAvailable()) {
            SuggestionTask loadTask = new SuggestionTask(new SuggestionListener() {
                @Override
                public void onStart() {
                    // Called when the task starts, so the dialog shows only for requests that were
                    // sent.
                    progressDialog.show();
                }

                @Override
                public void onResult(String result) {
                    progressDialog.dismiss();
                    // Only "1" counts as success; on any other result the text stays for a second
                    // try, and no message is shown.
                    if (result.equals("1")) {
                        titleInput.setText("");
                        artistInput.setText("");
                        descriptionInput.setText("");
                        showSuccessDialog(getResources().getString(R.string.suggestion_completed));
                    }
                }
            }, uiHelper.buildSuggestionParams(titleInput.getText().toString(),
                    titleInput.getText().toString(),
                    artistInput.getText().toString(),
                    descriptionInput.getText().toString()));
            loadTask.execute();
        } else {
            // Offline, nothing is sent and the fields keep their text.
            Toast.makeText(SuggestionActivity.this,
                    getString(R.string.err_internet_not_conn),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        uiHelper = new SongHelper(this);
        uiHelper.setupWindow(getWindow());
        // Both window setups go through SongHelper before the views are set up.
        uiHelper.adjustWindow(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_sugg));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button button = (Button) findViewById(R.id.button_sugg_submit);
        descriptionInput = (EditText) findViewById(R.id.et_description);
        titleInput = (EditText) findViewById(R.id.et_title);
        artistInput = (EditText) findViewById(R.id.et_artist);
        button.setBackground(uiHelper.createColorBackground(getResources()
                .getColor(R.color.colorPrimary)));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only an exactly empty title or description is refused; text made of spaces
                // passes on to the request.
                if (titleInput.getText().toString().equals("")) {
                    Toast.makeText(SuggestionActivity.this,
                            getString(R.string.enter_song_title),
                            Toast.LENGTH_SHORT).show();
                } else if (descriptionInput.getText().toString().equals("")) {
                    Toast.makeText(SuggestionActivity.this,
                            getString(R.string.enter_song_desc),
                            Toast.LENGTH_SHORT).show();
                } else {
                    submitSuggestion();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
