/*
 * Lets the user rename a project: the intent extras supply the mode, uuid and current name, a
 * TextWatcher keeps the typed name within its length limit, and the Done button calls saveNewName.
 * For "InProgress" projects the new name is written to ProjectDatabase and returned with result
 * code 1022 under "NewBookName"; the Up button returns the original name under the same key and
 * code.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.tools.ExceptionReporter;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.zalrolix.easytiles.ww.R;

import device.DeviceUtils;
import emoji.EmojiUtils;
import cart.CartManager;
import store.ProjectDatabase;

public class PTMyProjectsRenameActivity extends FBYActivity {
    public static final int DEFAULT_REQUEST_CODE = 0;

    public EditText nameEditText = null;

    /**
     * Read from the "BookMode", "BookUID" and "BookName" extras; each stays null when its key is
     * absent.
     */
    public String bookMode;
    public String bookUid;
    public String bookName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bunde = getIntent().getExtras();
        if (bunde != null) {
            if (bunde.containsKey("BookMode")) {
                bookMode = bunde.getString("BookMode");
            }
            if (bunde.containsKey("BookUID")) {
                bookUid = bunde.getString("BookUID");
            }
            if (bunde.containsKey("BookName")) {
                bookName = bunde.getString("BookName");
            }
        }

        setContentView(R.layout.activity_rename_book);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.TXT_TITLE_RENAME_BOOK);

        nameEditText = (EditText) findViewById(R.id.rename_edit);
        // add content change listener
        nameEditText.addTextChangedListener(new TextWatcher() {

            // Caret position saved before the text is replaced, so it can be restored within the
            // new length.
            int selectionEnd = 0;
            // Counts consecutive changes made while the text is 25 characters or longer; any
            // change that leaves it shorter resets the count to zero.
            int overLimitCount = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d("TextWatcher", "onTextChanged: " + s);
                String filtered = s.toString();
                if (!s.toString().equals(filtered)) {
                    nameEditText.removeTextChangedListener(this);

                    selectionEnd = nameEditText.getSelectionEnd();
                    nameEditText.setText(filtered);
                    nameEditText.setSelection(Math.min(selectionEnd, nameEditText.length()));

                    nameEditText.addTextChangedListener(this);
                }

                if (nameEditText.getText() != null && nameEditText.getText().length() < 25) {
                    overLimitCount = 0;
                } else {
                    overLimitCount++;
                }

                // Trimming needs two such changes in a row and more than 25 characters. Example:
                // typing the 25th character sets the count to 1 and keeps it; the 26th makes the
                // count 2 with length 26, so the text is cut.
                if (overLimitCount > 1) {
                    // The watcher is removed while setText runs so the edit does not re-enter
                    // onTextChanged, and it is added back afterwards.
                    nameEditText.removeTextChangedListener(this);
                    if (nameEditText.getEditableText().toString().length() > 25) {
                        // Avoid cutting an emoji in half at the length limit
                        char[] lastChars = {nameEditText.getText().subSequence(0, 24).charAt(23), nameEditText.getText().charAt(24)};
                        // If the 24th and 25th characters together form an emoji, both are dropped
                        // and 23 remain; otherwise the text keeps its first 24 characters, with
                        // the caret placed at the end.
                        if (EmojiUtils.isEmojiString(String.valueOf(lastChars))) {
                            CharSequence subSequence = nameEditText.getText().subSequence(0, 23);
                            nameEditText.setText(subSequence);
                            nameEditText.setSelection(23);
                        } else {
                            nameEditText.setText(nameEditText.getText().subSequence(0, 24));
                            nameEditText.setSelection(24);
                        }
                    }
                    nameEditText.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button doneButton = (android.widget.Button) findViewById(R.id.rename_done);
        if (doneButton != null) {
            doneButton.setOnClickListener(v -> saveNewName());
        }
    }

    /**
     * Saves only a non-empty name and only in "InProgress" mode; in any other mode nothing is
     * written and the screen stays open. The update writes version, uuid and modify_time_name, and
     * a failure is reported through ExceptionReporter while the result is still returned and the
     * activity finishes.
     */
    public final void saveNewName() {
        String newBookName = nameEditText.getEditableText().toString();

        if (!newBookName.isEmpty()) {
            if (bookMode.compareToIgnoreCase("InProgress") == 0) {

                CartManager.getInstance();
                String uuid = bookUid;
                if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(newBookName)) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put("version", "1.0");
                        values.put("uuid", uuid);
                        values.put("modify_time_name", newBookName);
                        ProjectDatabase.getInstance().updateProject(uuid, values);
                    } catch (Exception e) {
                        ExceptionReporter.error(e.toString());
                    }
                }

                Bundle bunde = new Bundle();
                bunde.putString("NewBookName", newBookName);

                Intent backIntent = new Intent();
                backIntent.putExtras(bunde);
                // The caller receives code 1022 with the new name, whether or not the database
                // write succeeded.
                setResult(1022, backIntent);
                finish();
            }
        }
    }

    @Override
    public final void release() {
        // nothing to do.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Window window = getWindow();
        // Fullscreen is cleared again after every configuration change, such as a rotation.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean rtn = super.onCreateOptionsMenu(menu);

        return rtn;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns the name the screen was opened with, so the caller gets a name under the same
        // code as after a save.
        if (item.getItemId() == android.R.id.home) {
            Bundle bunde = new Bundle();
            bunde.putString("NewBookName", bookName);
            Intent backIntent = new Intent();
            backIntent.putExtras(bunde);
            setResult(1022, backIntent);
            finish();
        } else if (item.getItemId() == R.string.done_legal) {
            saveNewName();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Make sure the virtual keyboard is not shown.
        View focusView = getCurrentFocus();
        // Hides the soft keyboard for whichever view holds focus when the screen pauses.
        DeviceUtils.hideSoftKeyboard(this, focusView);
    }

}
