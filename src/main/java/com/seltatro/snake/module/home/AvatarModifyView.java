/*
 * Lets the player choose an avatar from three sources: the current custom picture in a circle with
 * a mask overlay, a horizontal list of skin head images, or a new picture from the camera or
 * album. Every choice ends in uploadAvatar, which sends the URL through ProfileApi.updateAvatar;
 * AvatarUploadCallback then refreshes the custom slot and rebinds the list, whether the upload
 * succeeded or failed. The field selectedBorder holds the one highlighted view, either the mask
 * over the custom picture or the border of a list row, and each selection path hides the old one
 * before showing the new one. The preference "local_avatar_url" remembers the last custom picture
 * so it can be chosen again after a skin head was applied.
 */
package com.seltatro.snake.module.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.seltatro.snake.R;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.base.BaseView;
import com.seltatro.snake.helper.clip.ClipHelper;
import com.seltatro.snake.helper.config.SkinConfig;
import com.seltatro.snake.helper.dialog.DialogHelper;
import com.seltatro.snake.helper.widget.LoadingDialog;
import com.seltatro.snake.helper.prefs.PreferenceManager;
import com.seltatro.snake.helper.util.DensityUtil;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.manager.SkinManager;
import com.seltatro.snake.module.network.api.ProfileApi;
import com.seltatro.snake.module.net.ResultParser;
import com.seltatro.snake.module.user.UserSession;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AvatarModifyView extends BaseView {
    private CircleImageView userImage;
    private ImageView cancelButton;
    private ImageView addButton;
    private RecyclerView systemRecycler;
    private ImageView maskView;
    private RelativeLayout userImageLayout;

    private ImageView selectedBorder;

    private AvatarAdapter adapter;
    /**
     * Kept because the camera, album and success paths cast it to Activity and HomeActivity, so
     * the view must be built with such a context.
     */
    private Context context;

    public AvatarModifyView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_avatar_modify, this);
        cancelButton = findViewById(R.id.avatar_cancel);
        addButton = findViewById(R.id.avatar_add_bt);
        userImageLayout = findViewById(R.id.avatar_user_image_lay);
        userImage = findViewById(R.id.avatar_user_image);
        maskView = findViewById(R.id.avatar_user_image_mask);

        cancelButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        userImage.setOnClickListener(clickListener);

        refreshLocalAvatar();

        initSystemAvatars();
    }

    /**
     * Decides what the custom slot shows: a server avatar that SkinManager does not know as a skin
     * head counts as a custom picture and is shown and stored as local; otherwise the remembered
     * local picture is shown, or the slot is hidden if none was stored.
     */
    private void refreshLocalAvatar() {
        String localImgUrl = PreferenceManager.getInstance().getString("local_avatar_url");
        String serverImgUrl = UserSession.getAvatar();
        Log.i("999", "----->refreshLocalAvatar localUrl=" + localImgUrl + " avatar=" + serverImgUrl + "" + SkinManager.getInstance().hasSkinHead(serverImgUrl));
        if (!SkinManager.getInstance().hasSkinHead(serverImgUrl)) {//用后台图
            Picasso.with(getContext()).load(serverImgUrl).into(userImage);
            userImageLayout.setVisibility(View.VISIBLE);
            PreferenceManager.getInstance().putString("local_avatar_url", serverImgUrl);
        } else {//用本地图
            if (TextUtils.isEmpty(localImgUrl)) {
                userImageLayout.setVisibility(View.GONE);
            } else {
                Picasso.with(getContext()).load(localImgUrl).into(userImage);
                userImageLayout.setVisibility(View.VISIBLE);
            }
        }

        // The mask marks the custom slot as selected. Example: after a skin head is applied, the
        // stored local URL differs from the server avatar and hasSkinHead is true, so the mask is
        // hidden and a list row's border carries the highlight instead.
        if (localImgUrl.equals(serverImgUrl) || !SkinManager.getInstance().hasSkinHead(serverImgUrl)) {
            maskView.setVisibility(View.VISIBLE);
            selectedBorder = maskView;
        } else {
            maskView.setVisibility(View.INVISIBLE);
        }

    }

    private void initSystemAvatars() {
        systemRecycler = findViewById(R.id.avatar_system_recycler);
        systemRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        systemRecycler.setAdapter(adapter = new AvatarAdapter());
        systemRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Computed once per decoration: 10dp converted to pixels for the current screen
            // density.
            private int spacing = DensityUtil.dpToPx(getContext(), 10.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a right gap to every row but the last, so the list has no trailing gap
                // after its final item.
                if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.right = spacing;
                }
            }
        });

        adapter.a(new com.b.a.a.a.c_2.f() {
            @Override
            public void a(View view, int position) {
                // May be null when nothing is highlighted yet, for example when the custom slot is
                // hidden and no row matches the session avatar.
                if (selectedBorder != null) {
                    selectedBorder.setVisibility(View.INVISIBLE);
                }
                selectedBorder = view.findViewById(R.id.user_avatar_border);
                selectedBorder.setVisibility(View.VISIBLE);

                // Goes through applyAvatar, so a list choice never overwrites the stored local
                // picture.
                applyAvatar(adapter.j(position));
            }
        });

        // The skin list from SkinManager replaces what the adapter was built with; each SkinConfig
        // contributes its headImgUrl in result order.
        SkinManager.getInstance().loadSkins(new SkinManager.SkinCallback() {
            @Override
            public void onSuccess(ArrayList<SkinConfig> result) {
                List<String> list = new ArrayList<>();
                for (SkinConfig skinConfig : result) {
                    list.add(skinConfig.headImgUrl);
                }
                adapter.a(list);
            }

            @Override
            public void onError(String msg) {
                // Concatenating with "" turns a null message into the text "null" before it
                // reaches ToastUtil.
                ToastUtil.show("" + msg);
            }
        });
    }

    //服务器修改
    private void applyAvatar(String url) {
        // Uploads with isLocal false and checking false: no loading dialog, and the callback
        // leaves the local preference alone.
        uploadAvatar(url, false, false);
    }

    /**
     * Starts with the head images of the owned skins, so rows appear before the loadSkins callback
     * in initSystemAvatars delivers the full list.
     */
    private class AvatarAdapter extends com.b.a.a.a.c_2<String> {
        public AvatarAdapter() {
            super(R.layout.item_avatar_modify, null);
            List<String> headList = new ArrayList<>();
            for (SkinConfig skinConfig : SkinManager.getInstance().getOwnedSkins()) {
                headList.add(skinConfig.headImgUrl);
            }
            b(headList);
        }

        @Override
        protected void a(com.b.a.a.a.e helper, String item) {
            final ImageView borderImage = helper.B.findViewById(R.id.user_avatar_border);
            final CircleImageView iconImage = helper.B.findViewById(R.id.user_avatar_icon);
            Picasso.with(getContext()).load(item).into(iconImage);
            boolean selected = item.equals(UserSession.getAvatar());
            if (selected) {
                selectedBorder = borderImage;
            }
            borderImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * One dialog serves all uploads; both callback paths dismiss it, including uploads that never
     * showed it.
     */
    final LoadingDialog loadingDialog = new LoadingDialog();

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cancelButton) {
                close();
            } else if (v == addButton) {

                // The two list entries map by index: 0 opens the camera, 1 the album, both through
                // the stored context cast to Activity.
                DialogHelper.showListDialog(getContext(), new String[]{"", ""}, false, null, true, new DialogHelper.ItemClickCallback() {
                    @Override
                    public void onItemClick(int index) {
                        if (index == 0) {
                            ClipHelper.openCamera((Activity) context);
                        } else if (index == 1) {
                            ClipHelper.openAlbum((Activity) context);
                        }
                    }
                });
            } else if (v == userImage) {
                // Re-selecting the custom slot moves the highlight to the mask before the upload,
                // so the screen changes at once.
                if (selectedBorder != null) {
                    selectedBorder.setVisibility(View.INVISIBLE);
                }
                maskView.setVisibility(View.VISIBLE);
                selectedBorder = maskView;
                // isLocal is false because this URL is already the stored local one.
                uploadAvatar(PreferenceManager.getInstance().getString("local_avatar_url"), false, false);
            }
        }
    };

    /**
     * Shows the given picture at once, then uploads it with isLocal true so it is stored as the
     * local picture on success, and with checking true so a blocking dialog covers the wait.
     */
    public void showAvatar(String url) {
        Picasso.with(getContext()).load(url).into(userImage);
        uploadAvatar(url, true, true);
    }

    /**
     * checking only controls the dialog; isLocal and url travel in the callback object and are
     * used when the server answers.
     */
    private void uploadAvatar(String url, boolean isLocal, boolean checking) {
        if (checking) {
            loadingDialog.show(context, null, false);
        }

        ProfileApi.updateAvatar(url, new AvatarUploadCallback(isLocal, url));

    }

    class AvatarUploadCallback implements ResultParser.ResultListener {

        final boolean isLocal;
        final String url;

        AvatarUploadCallback(boolean isLocal, String url) {
            this.isLocal = isLocal;
            this.url = url;
        }

        @Override
        public void onSuccess() {
            loadingDialog.dismiss();
            // Only uploads flagged local write the preference here; refreshLocalAvatar may write
            // it too when the new avatar is not a skin head.
            if (isLocal) {
                PreferenceManager.getInstance().putString("local_avatar_url", url);
            }
            // The session must hold the new URL before refreshLocalAvatar runs, since that method
            // and the row binding both compare against UserSession.getAvatar().
            UserSession.setAvatar(url);
            refreshLocalAvatar();
            adapter.d();
            ((HomeActivity) context).hideUserView();
        }

        @Override
        public void onError(String msg) {
            // The session keeps its old avatar, so refreshing and rebinding move the highlight
            // back to it and undo the border change made at click time.
            loadingDialog.dismiss();
            ToastUtil.show(msg);
            refreshLocalAvatar();
            adapter.d();
        }
    }
}
