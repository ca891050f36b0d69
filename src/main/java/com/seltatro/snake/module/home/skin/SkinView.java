/*
 * Shows the skin shop as an eight-column grid of skin cells, with the user's coin count and back
 * and share buttons. On construction it inflates the layout, wires the buttons and fills skinList
 * from the configured skins. Before filling it attaches rule text from the current user's
 * activities, and it drops skins that are neither displayed nor owned. Tapping a cell takes one of
 * three paths: an owned skin toggles its selection, a skin with rule text runs a rule check and
 * claim dialog, and any other skin starts a paid purchase through a pack dialog or a confirm
 * dialog. Each successful acquisition updates UserSession, appends to ownedSkins, marks the skin
 * selected and redraws the grid. The view and its adapter share skinList, ownedSkins and
 * focusedIndex.
 */
package com.seltatro.snake.module.home.skin;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.R;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.helper.config.SkinConfig;
import com.seltatro.snake.helper.dialog.DialogContainer;
import com.seltatro.snake.helper.dialog.DialogUtil;
import com.seltatro.snake.helper.dialog.TwoWayCallback;
import com.seltatro.snake.helper.image.ImageDisplayHelper;
import com.seltatro.snake.module.user.UserCallback;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.home.share.ShareGainCoinView;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.module.manager.SkinManager;
import com.seltatro.snake.module.net.ActionHandler;
import com.seltatro.snake.module.network.api.ProfileApi;
import com.seltatro.snake.rtv.PriceFormatter;
import com.seltatro.snake.rtv.RTVHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Casts its Context to HomeActivity for the back button and for several refreshes, so it expects
 * to be created with a HomeActivity context.
 */
public class SkinView extends LinearLayout {
  private Context context;
  private RecyclerView recyclerView;
  private SkinAdapter skinAdapter;

  /**
   * Adapter position of the cell that last gained focus. bindCell requests focus on the cell at
   * this position, so a redraw after notifyDataSetChanged keeps focus in place. Starting at 0
   * focuses the first cell on first bind.
   */
  private int focusedIndex = 0;
  private ImageView backButton, shareButton;
  private TextView coinText;
  private ShareGainCoinView shareView;

  public SkinView(Context context) {
    super(context);
    this.context = context;

    init();
  }

  public SkinView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    init();
  }

  private void init() {
    // load view resource
    LayoutInflater.from(context).inflate(R.layout.skin_view, this);

    // find views
    recyclerView = findViewById(R.id.skin_recycler_view);

    backButton = findViewById(R.id.skin_back_bt);
    shareButton = findViewById(R.id.skin_share_bt);
    coinText = findViewById(R.id.skin_coint_tx);

    // The back button background starts transparent and turns fully opaque (alpha 255) only while
    // focused, which makes it act as a focus highlight.
    backButton.getBackground().setAlpha(0);
    backButton.setOnFocusChangeListener((v, hasFocus) -> {
      if (hasFocus) {
        v.getBackground().setAlpha(255);
      }
      else {
        v.getBackground().setAlpha(0);
      }
    });
    // Ends the analytics page, returns to the home view and moves focus to the home view's change
    // button.
    backButton.setOnClickListener(v -> {
      MobclickAgent.onPageEnd("SkinView");
      ((HomeActivity)context).showHomeView();
      ((HomeActivity)context).homeView.changeButton.requestFocus();
    });
    shareButton.setOnClickListener(v -> showShareDialog());

    // The coin label is read from UserSession here and changes again only after syncUserData loads
    // a profile.
    updateCoinText();
    setupList();
  }

  private void updateCoinText() {
    coinText.setText( UserSession.getCoin() + "");
  }

  /**
   * applyRules runs before the lists are filled, so rule text is set before cells bind. ownedSkins
   * must be filled before filterSkins, because a hidden skin is kept only when isOwned finds it.
   */
  private void setupList() {
    skinAdapter = new SkinAdapter();
    recyclerView.setLayoutManager(new GridLayoutManager(context, 8));
    recyclerView.setAdapter(skinAdapter);

    applyRules();

    skinList.addAll(ConfigManager.getInstance().getSkins());
    ownedSkins.addAll(SkinManager.getInstance().getOwnedSkins());
    filterSkins();

    skinAdapter.notifyDataSetChanged();
  }

  // attach the rule of each activity to the skins it lists
  private void applyRules() {
    JSONArray activities = UserSession.getCurrentUser().activities;
    // A null or empty activity array leaves every skin's extraText unchanged.
    if (activities == null || activities.length() <= 0) {
      return;
    }

    // Every activity is scanned for each skin. The break ends only the search within one activity,
    // so a skin listed in two activities ends with the rule of the later one.
    for (SkinConfig skin : ConfigManager.getInstance().getSkins()) {
      for (int i = 0; i < activities.length(); i++) {
        JSONArray skinInfo = activities.optJSONObject(i).optJSONArray("skins");
        for (int j = 0; j < skinInfo.length(); j++) {
          if (skinInfo.optJSONObject(j).optInt("") == skin.skinId) {
            skin.extraText = skinInfo.optJSONObject(j).optString("rule");
            break;
          }
        }
      }
    }
  }

  ArrayList<SkinConfig> ownedSkins = new ArrayList<>();
  ArrayList<SkinConfig> skinList = new ArrayList<>();

  // keep only skins that are displayed or already owned
  private void filterSkins() {
    // Filters into a temporary list and then refills skinList, which keeps the original order.
    // Example: A displayed, B hidden and owned, C hidden and not owned gives A, B.
    ArrayList<SkinConfig> displayedList = new ArrayList<>();

    int len = skinList.size();
    for (int i = 0; i < len; i++) {
      SkinConfig skinItem = skinList.get(i);
      if (skinItem.isDisplayed() || isOwned(skinItem.skinId)) {
        displayedList.add(skinItem);
      }
    }

    skinList.clear();
    skinList.addAll(displayedList);
  }

  private void buySkin(SkinConfig info) {
    // Having exactly the cost in coins counts as enough and opens the confirmation.
    if (UserSession.getCurrentUser().coin >= info.cost) {
      confirmBuy(info);
    }
    else {
      showNotEnoughCoins();
    }
  }

  private void confirmBuy(SkinConfig skinConfig) {
    // The cost is the dialog's text, and confirming runs PurchaseCallback.onConfirm for this skin.
    DialogUtil.showConfirmDialog(getContext(), skinConfig.cost + "", "", "", new PurchaseCallback(skinConfig));
  }

  private void showNotEnoughCoins() {
    // Confirming offers the share dialog, and cancelling does nothing.
    DialogUtil.showConfirmDialog(getContext(), "", "", "", new TwoWayCallback() {
      @Override
      public void onConfirm() {
        showShareDialog();
      }

      @Override
      public void onCancel() {

      }
    });
  }

  private void purchase(SkinConfig skinConfig) {
    // The result arrives in RewardCallback, which marks the skin owned and selected and then
    // refreshes the coin label from the profile.
    SkinManager.getInstance().purchaseSkin(skinConfig, new RewardCallback(skinConfig));
  }

  private void syncUserData() {
    // Only a loaded profile re-reads the coin count. Errors are ignored, and the label keeps its
    // old value.
    ProfileApi.fetchProfile(new UserCallback() {
      @Override
      public void onUserLoaded(UserInfo info) {
        updateCoinText();
      }

      @Override
      public void onError(String error) {

      }
    });
  }

  private void showShareDialog() {
    // The share view is created on first use, and the same instance is reused for every later
    // dialog.
    if (shareView == null) {
      shareView = new ShareGainCoinView(context);
    }
    DialogUtil.showViewDialog(context, shareView, DialogContainer.TYPE_SCALE);
  }

  /**
   * Linear scan matching by skinId rather than object identity, so duplicate entries in ownedSkins
   * do not change the answer.
   */
  private boolean isOwned(int id) {
    for (SkinConfig item : ownedSkins) {
      if (item.skinId == id) return true;
    }
    return false;
  }

  /**
   * Confirm-dialog handler for a paid purchase: onConfirm maps the skin's cost to a product id and
   * starts payment with it.
   */
  class PurchaseCallback implements TwoWayCallback {
    final SkinConfig skin;

    PurchaseCallback(SkinConfig skin) {
      this.skin = skin;
    }

    @Override
    public void onConfirm() {
      try {
        String productId;

        // Only costs 2, 3, 5 and 6 map to a product id. Any other cost throws, the catch below
        // prints it and no payment starts, though click_skin_sure is still sent afterwards.
        switch (skin.cost) {
          case 2:
            productId = "";
            break;

          case 3:
            productId = "";
            break;

          case 5:
            productId = "";
            break;

          case 6:
            productId = "";
            break;

          default:
            throw new Exception("unknown price");
        }
        final String itemCode = productId;

        // Pays for quantity 1 and passes the skin id as a string. UI updates inside the callback
        // are posted with runOnUiThread.
        RTVHelper.getInstance().pay((Activity) context, productId, 1, String.valueOf(skin.skinId), new ResultCallback() {
          @Override
          public <T> void complete(T result, Exception err) {
            Log.d("", "done: " + result);
            Log.e("", "done: ", err);

            // A non-null result is cast to JSONObject. Only state "done" counts as success; any
            // other state shows a toast and logs a fail event.
            if (result != null && result != "") {
              JSONObject data = (JSONObject) result;

              if (data.optString("state").equals("done")) {

                // Energy is read before updateFromJson so the bonus toast fires only when this
                // purchase lifts energy to the cap. The cap is getMaxEnergy() times
                // getSecPerEnergy(): with 5 and 60 it is 300, so old 240 and new 300 shows the
                // toast, while old 300 does not.
                int oldEnergy = UserSession.getCurrentUser().energy;
                int maxEnergy = ConfigManager.getInstance().getMaxEnergy() * ConfigManager.getInstance().getSecPerEnergy();
                UserSession.updateFromJson(data.optJSONObject("userinfo"));
                // Ownership is recorded both in the session's skin id list and in the local
                // ownedSkins, so isOwned sees it at once without reloading.
                UserSession.getCurrentUser().skins.add(skin.skinId);

                ownedSkins.add(skin);
                skin.setSelected(true);

                String energyBonus = "";
                ToastUtil.show("");

                if (UserSession.getCurrentUser().energy == maxEnergy && oldEnergy < maxEnergy) {
                  ToastUtil.show(energyBonus);
                }
                // The grid and home view refresh only when the context is a HomeActivity.
                if (context instanceof HomeActivity) {
                  ((HomeActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      skinAdapter.notifyDataSetChanged();
                      ((HomeActivity)context).homeView.refreshData();
                    }
                  });
                }

                double price = data.optDouble("price");
                int amount = data.optInt("amount");
                data.optString("item");

                // The analytics item label joins the product id from index 16 on, upper-cased,
                // with an underscore and the skin id.
                UMGameAgent.pay(price, itemCode.substring(16).toUpperCase() + "_" + skin.skinId, amount, price, 21);

                HashMap<String, String> params = new HashMap<>();
                params.put("result", "success");
                MobclickAgent.onEvent(context, "", params);
              }
              else {
                ToastUtil.show("");
                HashMap<String, String> params = new HashMap<>();
                params.put("result", "fail");
                MobclickAgent.onEvent(context, "", params);
              }
            } else {
              ToastUtil.show("");
              HashMap<String, String> params = new HashMap<>();
              params.put("result", "fail");
              MobclickAgent.onEvent(context, "", params);
            }
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Sent on every confirm, whether or not payment started.
      MobclickAgent.onEvent(getContext(), "click_skin_sure");
    }

    @Override
    public void onCancel() {
      // Cancelling changes no state.
      return;
    }
  }

  /**
   * Receives the result of SkinManager.purchaseSkin for one skin.
   */
  class RewardCallback implements ActionHandler.ActionListener {
    final SkinConfig skinConfig;

    RewardCallback(SkinConfig skinConfig) {
      this.skinConfig = skinConfig;
    }

    @Override
    public void onDone() {
      ToastUtil.show("");
      skinConfig.setSelected(true);
      ownedSkins.add(skinConfig);
      skinAdapter.notifyDataSetChanged();
      syncUserData();
    }

    @Override
    public void onError(String error) {
      // The error string is shown as-is, and nothing is added to ownedSkins.
      ToastUtil.show(error);
    }
  }

  /**
   * Reads the outer view's skinList and ownedSkins directly, so any change to them needs
   * notifyDataSetChanged before the grid shows it.
   */
  class SkinAdapter extends RecyclerView.Adapter<SkinAdapter.CellViewHolder> {

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      return inflateCell(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(CellViewHolder holder, int position) {
      bindCell(holder, position);
    }

    public CellViewHolder inflateCell(ViewGroup parent, int resType) {
      // viewType is ignored, so every cell uses the same layout.
      return new CellViewHolder(LayoutInflater.from(context).inflate(R.layout.skin_cell_view, parent, false));
    }

    public void bindCell(CellViewHolder holder, final int position) {
      final SkinConfig skin = skinList.get(position);
      holder.nameText.setText(skin.name);
      holder.priceText.setText(PriceFormatter.getPriceText(skin.cost, getResources()));
      // The tip icon is cleared first because holders are recycled; otherwise the icon of a
      // previously bound skin would stay.
      holder.tipImage.setImageDrawable(null);
      ImageDisplayHelper.displayImage(skin.imgUrl, holder.iconImage);
      // Three mutually exclusive states with fixed priority: owned (owned label, plus the in-use
      // icon if selected), then rule text (achieve label and activity icon), then price. An owned
      // skin shows as owned even when it has rule text.
      if (isOwned(skin.skinId)) {
        holder.priceLayout.setVisibility(INVISIBLE);
        holder.achieveText.setVisibility(INVISIBLE);
        holder.ownedText.setVisibility(VISIBLE);
        if (skin.isSelected()) {
          holder.tipImage.setImageResource(R.drawable.skin_in_use_icon);
        }
      }
      else if (!TextUtils.isEmpty(skin.extraText)) {
        holder.priceLayout.setVisibility(INVISIBLE);
        holder.ownedText.setVisibility(INVISIBLE);
        holder.achieveText.setVisibility(VISIBLE);
        holder.tipImage.setImageResource(R.drawable.skin_activity_icon);
      }
      else {
        holder.ownedText.setVisibility(INVISIBLE);
        holder.achieveText.setVisibility(INVISIBLE);
        holder.priceLayout.setVisibility(VISIBLE);
      }
      holder.cellLayout.setOnClickListener(new CellClickListener(skin));
      // A new listener is set on each bind and captures the position the cell was bound at.
      holder.cellLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            focusedIndex = position;
          }
        }
      });
      // Requests focus on the remembered cell after rebinding, so a refresh does not lose the
      // focused position.
      if (position == focusedIndex) {
        holder.cellLayout.requestFocus();
      }
    }

    @Override
    public int getItemCount() {
      return skinList.size();
    }

    class CellClickListener implements OnClickListener {
      final SkinConfig skin;

      CellClickListener(SkinConfig skin) {
        this.skin = skin;
      }

      @Override
      public void onClick(View v) {
        // An owned skin only flips its own selected flag and redraws; other skins' flags are not
        // touched here.
        if (isOwned(skin.skinId)) {
          if (skin.isSelected()) {
            skin.setSelected(false);
          }
          else {
            skin.setSelected(true);
          }

          skinAdapter.notifyDataSetChanged();
        }
        else if (!TextUtils.isEmpty(skin.extraText)) {

          // The rule check result is parsed from its string form. Its "checked" flag decides
          // whether the dialog button claims the skin or does nothing.
          RTVHelper.getInstance().checkRule(skin.extraText, new ResultCallback() {
            @Override
            public <T> void complete(T data, Exception error) {
              Log.d("SkinView", "checkrule " + data);

              try {
                JSONObject record = new JSONObject(String.valueOf(data));

                boolean opened = record.optBoolean("checked");

                View.OnClickListener listener;
                if (opened) {
                  listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      RTVHelper.getInstance().applyRule(skin.extraText, new ResultCallback() {
                        @Override
                        public <T> void complete(T data, Exception error) {
                          Log.d("SkinView", "applyrule " + data);

                          // A null result shows a failure toast and leaves ownership unchanged.
                          if (data != null) {
                            try {
                              JSONObject apply = new JSONObject(String.valueOf(data));

                              // Same energy cap check as a purchase: the bonus toast fires only
                              // when applying the rule lifts energy from below the cap to exactly
                              // the cap.
                              int oldEnergy = UserSession.getCurrentUser().energy;
                              int maxEnergy = ConfigManager.getInstance().getMaxEnergy() * ConfigManager.getInstance().getSecPerEnergy();
                              UserSession.updateFromJson(apply);
                              UserSession.getCurrentUser().skins.add(skin.skinId);

                              ownedSkins.add(skin);
                              skin.setSelected(true);

                              String energyBonus = "";
                              ToastUtil.show("");

                              if (UserSession.getCurrentUser().energy == maxEnergy && oldEnergy < maxEnergy) {
                                ToastUtil.show(energyBonus);
                              }
                              if (context instanceof HomeActivity) {
                                ((HomeActivity)context).runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                    skinAdapter.notifyDataSetChanged();
                                    ((HomeActivity)context).homeView.refreshData();
                                  }
                                });
                              }
                            } catch (JSONException e) {
                              // A result that cannot be parsed is logged, and the skin is not
                              // granted.
                              Log.e("SkinView", "applyrule ", e);
                            }

                          }
                          else {
                            ToastUtil.show("");
                          }
                        }
                      });
                    }
                  };
                }
                else {
                  // Without qualification the dialog still opens, but its button does nothing.
                  listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {}
                  };
                }

                // Copied to a final variable so the UI-thread Runnable can capture it. The dialog
                // shows the rule description and has button text only when qualified.
                View.OnClickListener finalListener = listener;
                ((HomeActivity)getContext()).runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    DialogUtil.showRuleDialog(getContext(), "", skin.imgUrl, record.optString("description"),
                      opened ? "\u5df2\u6709\u8d44\u683c\uff0c\u9a6c\u4e0a\u9886\u53d6\uff01" : "",
                      finalListener);
                  }
                });


              } catch (JSONException e) {
                // A check result that cannot be parsed is logged, and no dialog is shown.
                Log.e("SkinView", "checkrule ", e);
              }
            }
          });

        } else {
          // The pack dialog is used only for a skin that is in a pack, when pricing is not cached
          // and more than one pack product exists. Otherwise a plain confirm dialog with the
          // formatted price leads to PurchaseCallback.
          if (skin.inPack && !UserSession.getCurrentUser().pricingCached && UserSession.getCurrentUser().packProducts.size() > 1) {
            String productId;

            // Unlike PurchaseCallback, an unknown cost falls to the default instead of throwing,
            // so the pack dialog still opens.
            switch (skin.cost) {
              case 2:
                productId = "";
                break;

              case 3:
                productId = "";
                break;

              case 5:
                productId = "";
                break;

              case 6:
                productId = "";
                break;

              default:
                productId = "";
            }
            final String itemCode = productId;

            // Two callbacks. The first handles a single-skin purchase result like
            // PurchaseCallback. The second reloads ownedSkins wholesale from SkinManager, marks
            // this skin selected and refreshes the views.
            DialogUtil.showAskPackDialog(getContext(), skin, new ResultCallback() {
              @Override
              public <T> void complete(T data, Exception err) {
                Log.d("", "done: " + data);
                Log.e("", "done: ", err);

                // A null or empty result counts as failure: it shows a toast, logs a fail event
                // and returns before any state changes.
                if (data == null || data == "") {
                  ToastUtil.show("");
                  HashMap<String, String> params = new HashMap<>();
                  params.put("result", "fail");
                  MobclickAgent.onEvent(context, "", params);

                  return;
                }

                JSONObject result = (JSONObject) data;
                // On "done" the same steps as a confirmed purchase run: energy check, session
                // update, local ownership, selection and redraw.
                if (result.optString("state").equals("done")) {
                  int oldEnergy = UserSession.getCurrentUser().energy;
                  int maxEnergy = ConfigManager.getInstance().getMaxEnergy() * ConfigManager.getInstance().getSecPerEnergy();
                  UserSession.updateFromJson(result.optJSONObject("userinfo"));
                  UserSession.getCurrentUser().skins.add(skin.skinId);

                  ownedSkins.add(skin);
                  skin.setSelected(true);

                  String energyBonus = "";
                  ToastUtil.show("");

                  if (UserSession.getCurrentUser().energy == maxEnergy && oldEnergy < maxEnergy) {
                    ToastUtil.show(energyBonus);
                  }
                  if (context instanceof HomeActivity) {
                    ((HomeActivity)context).runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        skinAdapter.notifyDataSetChanged();
                        ((HomeActivity)context).homeView.refreshData();
                      }
                    });
                  }



                  double price = result.optDouble("price");
                  int amount = result.optInt("amount");
                  result.optString("item");

                  UMGameAgent.pay(price, itemCode.substring(16).toUpperCase() + "_" + skin.skinId, amount, price, 21);

                  HashMap<String, String> params = new HashMap<>();
                  params.put("result", "success");
                  MobclickAgent.onEvent(context, "", params);
                }
                else {
                  ToastUtil.show("");
                  HashMap<String, String> params = new HashMap<>();
                  params.put("result", "fail");
                  MobclickAgent.onEvent(context, "", params);
                }
              }
            }, new ResultCallback() {
              @Override
              public <T> void complete(T data, Exception err) {
                // Clearing before adding replaces the list, so skins already owned are not added
                // twice.
                ownedSkins.clear();
                ownedSkins.addAll(SkinManager.getInstance().getOwnedSkins());
                skin.setSelected(true);
                ((HomeActivity)context).runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    skinAdapter.notifyDataSetChanged();
                  }
                });
                if (context instanceof HomeActivity) {
                  ((HomeActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      ((HomeActivity)context).homeView.refreshData();
                    }
                  });
                }
              }
            });
          } else {
            DialogUtil.showConfirmDialog(getContext(), "" + PriceFormatter.getPriceText(skin.cost, getResources()) + "", "", "", new PurchaseCallback(skin));
          }
          // Logged for every click on the paid path, whether the pack dialog or the confirm dialog
          // opens.
          MobclickAgent.onEvent(getContext(), "click_skin_item");
        }
      }
    }

    /**
     * Holds a cell's child views, looked up once when the cell is inflated and reused on each
     * rebind.
     */
    class CellViewHolder extends RecyclerView.ViewHolder {
      ImageView iconImage;
      TextView nameText, priceText, ownedText, achieveText;
      ImageView tipImage;
      LinearLayout priceLayout;
      RelativeLayout cellLayout;

      public CellViewHolder(View view) {
        super(view);

        nameText = view.findViewById(R.id.skin_name_tx);
        iconImage = view.findViewById(R.id.skin_icon_image);
        priceText = view.findViewById(R.id.skin_price_tx);
        tipImage = view.findViewById(R.id.skin_tip_image);
        ownedText = view.findViewById(R.id.skin_own_tx);
        achieveText = view.findViewById(R.id.skin_achieve_tx);
        priceLayout = view.findViewById(R.id.skin_price_lay);
        cellLayout = view.findViewById(R.id.skin_cell_lay);
      }
    }
  }
}
