/*
 * Lets the player change the nickname: the trimmed text must be non-empty and pass
 * WordFilter.isClean before ProfileApi.updateNickname is called under a loading dialog. On success
 * the new name is stored in UserSession and HomeActivity is asked to show the user view; on error
 * the server message goes into the error label. Any edit clears that label, and the head icon is
 * filled from the current user's avatar when the view is built.
 */
package com.seltatro.snake.module.home;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.helper.widget.LoadingDialog;
import com.seltatro.snake.module.game.names.WordFilter;
import com.seltatro.snake.module.network.api.ProfileApi;
import com.seltatro.snake.module.net.ResultParser;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.widget.HeadIconView;

public class NicknameModifyView extends FrameLayout {
    private EditText nicknameEdit;
    private HeadIconView headIcon;
    private TextView errorText;
    private View confirmButton;

    public NicknameModifyView(Context context) {
        super(context);
        initViews(context);
    }

    public NicknameModifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_nickname_modify, this);
        nicknameEdit = findViewById(R.id.modify_nick_edit_tx);
        headIcon = findViewById(R.id.modify_nick_avatar_image);
        errorText = findViewById(R.id.modify_nick_error_description);
        confirmButton = findViewById(R.id.modify_nick_confirm_bt);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the old message on each edit, so an error only stays until the player
                // changes the text.
                errorText.setText("");
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a name made only of spaces count as empty.
                final String nickname = nicknameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    errorText.setText("昵称不能为空");
                } else if (!WordFilter.getInstance().isClean(nickname)) {
                    errorText.setText("昵称中有敏感词，请重新设置");
                } else {
                    // A new dialog for each submit, handed to the callback so that the same
                    // instance is dismissed when the reply arrives.
                    final LoadingDialog loadingDialog = new LoadingDialog();
                    loadingDialog.show(getContext(), null, false);
                    ProfileApi.updateNickname(nickname, new NicknameSubmitCallback(nickname, loadingDialog));

                }
            }

            class NicknameSubmitCallback implements ResultParser.ResultListener {
                final String nickname;
                final LoadingDialog loadingDialog;

                NicknameSubmitCallback(String nickname, LoadingDialog loadingDialog) {
                    this.nickname = nickname;
                    this.loadingDialog = loadingDialog;
                }

                @Override
                public void onSuccess() {
                    // The session holds the new nickname before HomeActivity.showUserView runs;
                    // the context must be a HomeActivity for that cast.
                    UserSession.setNickname(nickname);
                    loadingDialog.dismiss();
                    ((HomeActivity) getContext()).showUserView();
                }

                @Override
                public void onError(String msg) {
                    // The session is left unchanged on failure; the message appears under the
                    // field until the next edit clears it.
                    errorText.setText(msg);
                    loadingDialog.dismiss();
                }
            }

        });
        nicknameEdit.setHint("");
        // Read once at construction, so a later avatar change is not reflected here unless the
        // view is built again.
        headIcon.loadIcon(UserSession.getCurrentUser().avatar);

    }
}
