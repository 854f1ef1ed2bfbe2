package cn.galvivo.modules.song_room.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity;
import cn.galvivo.modules.song_room.adapter.KtvChorusPartnerListAdapter;
import cn.galvivo.modules.song_room.adapter.PrivilegeListAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvChorusEndBean;
import cn.galvivo.modules.song_room.model.bean.KtvChorusPartner;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.model.bean.KtvUserStatusUpdateInfo;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.song_room.ui.view.KrcView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;

import app.util2.ImageLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import live.ktv.listener.ChorusPartnerListener;
import live.ktv.listener.FollowListener;
import live.ktv.listener.KtvSpeechListener;
import app.ktv.KtvHomePresenter;
import target.BitmapLoadTarget;
import transition.ImageTransition;

public class KtvHomeActivity extends BaseActivity implements View.OnClickListener, FollowListener, KtvSpeechListener {
    public int roomId;
    public TextView bottomRightTxt;
    public boolean hasChorusSong;
    public String songName;
    public TextView bottomNameText;
    public String bottomBannerSessionId;
    public boolean anchorInvited;
    public String pendingChorusRole;
    public boolean hasInviter;
    public String chorusInfo;
    public User anchorUser;
    public User inviterUser;
    public String currentSongId;
    public String chorusRole;
    public KtvSongListInfo.KtvSongItemInfo currentSong;
    public KtvSongListInfo.KtvSongItemInfo pendingSong;
    public boolean chorusStarted;
    public FrameLayout frameB;
    public boolean firstPrivilegeShowing;
    public FrameLayout frameE;
    public boolean secondPrivilegeShowing;
    public FrameLayout chorusFrame1;
    public LinearLayout anchorSeatLayout;
    public TextView joinText;
    public FrameLayout bottomRightLayout;
    public LinearLayout anchorSeatLayout2;
    public LinearLayout chorusLayout2;
    public FrameLayout bannerContainer;
    public CircleImageView anchorAvatarView;
    public LinearLayout emptyView;
    public FrameLayout centerPanel;
    public CircleImageView femaleAvatar;
    public boolean isLeaving;
    public ImageView iconA;
    public boolean animInProgress;
    public ImageView closeButton;
    public RecyclerView seatRecycler;
    public ImageView iconC;
    public ImageView iconD;
    public List<String> inviteKeys;
    public String publicBanner;
    public AnimationDrawable animB;
    public ImageView anchorCoverImage;
    public AnimationDrawable animA;
    public ImageView closeView;
    public AnimationDrawable animD;
    public ImageView iconG;
    public AnimationDrawable animE;
    public boolean accompanyPlaying;
    public AnimationDrawable animC;
    public String quitBanner;
    public String femaleHeadUrl;
    public User currentUser;
    public TextView dialogTitleView;
    public User chorusPartner;
    public RecyclerView partnerRecycler;
    public TextView genderLabel;
    public RecyclerView giftRecycler;
    public FrameLayout frameG;
    public KrcView lyricView;
    public FrameLayout frameH;
    public ImageView iconH;
    public TimerTask countdownTask;
    public boolean partnerDialogShowing;
    public KtvHomePresenter ktvPresenter;
    public KtvChorusPartnerListAdapter chorusPartnerAdapter;
    public ImageView chorusIcon;
    public boolean anchorMode;
    public boolean isAnchor;
    public int roomLevel;
    public int bgmVolumeProgress;
    public Handler uiHandler;
    public int userRole;
    public CommonDialog rechargeDialog;

    /**
     * A level of 2 or less hides the indicator. Levels 3 to 25 use the first animation, 26 to 50
     * the second, and above 50 the third; for example, 30 picks the middle one.
     */
    public final void updateLevelIndicator1(int level) {
        // The previous animation is stopped before the image changes so that the old drawable does
        // not keep running.
        if (null != this.animE) {
            this.animE.stop();
        }
        if (level > 2) {
            bottomRightLayout.setVisibility(View.VISIBLE);
            if (level > 50) {
                iconD.setImageResource(2131232819);
            } else if (level > 25) {
                iconD.setImageResource(2131232818);
            } else {
                iconD.setImageResource(2131232817);
            }

            // The animation is taken from the view after setImageResource because each resource
            // yields a new drawable. The cast assumes these resources are animation lists.
            animE = (AnimationDrawable) iconD.getDrawable();
            if (null != this.animE) {
                this.animE.start();
            }
        } else {
            bottomRightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This does nothing when the lyric view is absent. A null bitmap falls back to the bundled
     * default head decoded from resources.
     */
    public final void loadFemaleHead(String femaleHeadUrl) {
        LogUtil.debug("KtvHomeActivity", "setKrcFHead: " + femaleHeadUrl);
        if (lyricView == null) {
            return;
        }

        ImageLoader.loadBitmapWithOptions(
                this,
                femaleHeadUrl,
                2131233922,
                null,
                new BitmapLoadTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable ImageTransition<? super Bitmap> transition) {
                        Bitmap bm = resource;
                        if (bm == null) {
                            bm = BitmapFactory.decodeResource(KtvHomeActivity.this.getResources(), 2131233922);
                        }

                        getKrcView(KtvHomeActivity.this).setFemaleHead(bm);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                }
        );
    }

    public final void handleSeatRequest() {
        // While accompaniment plays, this only disconnects the current user's mic. It returns
        // before any seat request is dropped and before seat state is cleared.
        if (this.accompanyPlaying) {
            this.ktvPresenter.disconnectMic(ServerHandler.getCurrentUserId(), true);
            return;
        }

        // In anchor mode the anchor's request is dropped. Otherwise an anchor drops the inviter's
        // request, if there is one. Seat state is cleared in either case.
        if (anchorMode && anchorUser != null) {

            this.ktvPresenter.requestDropSpeech(this.anchorUser.id);
        } else if (isAnchor) {
            if (null != inviterUser) {
                this.ktvPresenter.requestDropSpeech(this.inviterUser.id);
            }
        }

        clearSeatState();

    }

    /**
     * This works like loadFemaleHead, but sets the male head on the lyric view.
     */
    public final void loadMaleHead(String maleHeadUrl) {
        LogUtil.debug("KtvHomeActivity", "setKrcMHead: " + maleHeadUrl);
        if (lyricView == null) {
            return;
        }

        ImageLoader.loadBitmapWithOptions(
                this,
                maleHeadUrl,
                2131233922,
                null,
                new BitmapLoadTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable ImageTransition<? super Bitmap> transition) {
                        Bitmap bm = resource;
                        if (bm == null) {
                            bm = BitmapFactory.decodeResource(KtvHomeActivity.this.getResources(), 2131233922);
                        }

                        getKrcView(KtvHomeActivity.this).setMaleHead(bm);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                }
        );
    }

    /**
     * An existing inviter opens song options for that user. Otherwise the empty inviter seat opens
     * the invite dialog.
     */
    public final void onInviterSeatClick() {
        if (this.hasInviter && inviterUser != null) {
            showSongOptionsDialog(this.inviterUser.id);
        } else {
            showInviteSeatDialog("inviter");
        }
    }

    public final void shareRoom() {
        RequestShareBody shareBody = new RequestShareBody();
        shareBody.id = "" + this.roomId;
        shareBody.kind = "ktv_live";
        CommonShareActivity.Companion.start(this, shareBody);
    }

    /**
     * This follows the same level thresholds as updateLevelIndicator1, but drives iconC inside
     * chorusFrame1.
     */
    public final void updateLevelIndicator2(int level) {
        if (animC != null) {
            animC.stop();
        }

        if (level > 2) {
            chorusFrame1.setVisibility(View.VISIBLE);
            if (level > 50) {
                iconC.setImageResource(2131232819);
            } else if (level > 25) {
                iconC.setImageResource(2131232818);
            } else {
                iconC.setImageResource(2131232817);
            }

            animC = (AnimationDrawable) iconC.getDrawable();
            if (null != animC) {
                animC.start();
            }
        } else {
            chorusFrame1.setVisibility(View.GONE);
        }
    }

    /**
     * The showing flag blocks a second copy while one is open, and the dismiss listener clears it.
     * Both buttons only dismiss the dialog. A null info object shows nothing.
     */
    public final void showFirstPrivilegeDialog(KtvUserStatusUpdateInfo.RelationUpdateInfo relateUpdateInfo) {
        if (!firstPrivilegeShowing && relateUpdateInfo != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = View.inflate(this, 2131559954, null);
            TextView confirmBtn = v.findViewById(2131369883);
            ImageView closeBtn = v.findViewById(2131363610);
            ((TextView) v.findViewById(com.meishu.sdk.R.id.tv_desc)).setText(relateUpdateInfo.desc);
            ((TextView) v.findViewById(2131370261)).setText(relateUpdateInfo.title);
            RecyclerView privilegeListview = v.findViewById(2131367487);
            PrivilegeListAdapter listAdapter = new PrivilegeListAdapter(this);
            privilegeListview.setAdapter(listAdapter);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            privilegeListview.setLayoutManager(layoutManager);
            listAdapter.setItems(relateUpdateInfo.privileges);
            // The content view is set after show, because AlertDialog content replaced before show
            // would be overwritten by the builder's layout.
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            firstPrivilegeShowing = true;
            AppUtil.safeShow(dialog);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setFirstPrivilegeShowing(KtvHomeActivity.this, false);
                }
            });
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.safeDismiss(dialog);
                }
            });
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.safeDismiss(dialog);
                }
            });
            dialog.setContentView(v);
        }
    }

    /**
     * These are the same thresholds as the other indicators. When a female head URL is set, frameB
     * and frameG swap backgrounds depending on whether this side sings the "F" role.
     */
    public final void updateGenderLevelIndicator(int level) {
        AnimationDrawable animationDrawable = this.animB;
        if (null != animationDrawable) {
            animationDrawable.stop();
        }

        if (level > 2) {
            frameB.setVisibility(View.VISIBLE);
            if (ValidationUtils.isStringNotEmpty(this.femaleHeadUrl)) {
                if ("F".equals(this.chorusRole)) {
                    frameB.setBackgroundResource(2131232833);
                    frameG.setBackgroundResource(2131232831);
                } else {
                    frameB.setBackgroundResource(2131232831);
                    frameG.setBackgroundResource(2131232833);
                }
            } else {
                frameB.setBackgroundResource(2131232833);
            }

            if (level > 50) {
                iconA.setImageResource(2131232819);
            } else if (level > 25) {
                iconA.setImageResource(2131232818);
            } else {
                iconA.setImageResource(2131232817);
            }
            animB = (AnimationDrawable) iconA.getDrawable();
            if (null != this.animB) {
                this.animB.start();
            }
        } else {
            frameB.setVisibility(View.GONE);
        }


    }

    /**
     * This works like showFirstPrivilegeDialog with its own flag and layout, so the two dialogs
     * can be open together.
     */
    public final void showSecondPrivilegeDialog(KtvUserStatusUpdateInfo.RelationUpdateInfo relateUpdateInfo) {
        if (!secondPrivilegeShowing && relateUpdateInfo != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = View.inflate(this, 2131559955, null);
            ((TextView) v.findViewById(2131370261)).setText(relateUpdateInfo.title);
            ((TextView) v.findViewById(com.meishu.sdk.R.id.tv_desc)).setText(relateUpdateInfo.desc);
            RecyclerView privilegeListview = v.findViewById(2131367487);
            PrivilegeListAdapter listAdapter = new PrivilegeListAdapter(this);
            privilegeListview.setAdapter(listAdapter);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            privilegeListview.setLayoutManager(layoutManager);
            listAdapter.setItems(relateUpdateInfo.privileges);
            TextView confirmBtn = v.findViewById(2131369883);
            ImageView closeBtn = v.findViewById(2131363610);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            secondPrivilegeShowing = true;
            AppUtil.safeShow(dialog);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setSecondPrivilegeShowing(KtvHomeActivity.this, false);
                }
            });
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.safeDismiss(dialog);
                }
            });
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.safeDismiss(dialog);
                }
            });
            dialog.setContentView(v);
        }
    }

    /**
     * This follows the same level thresholds, driving iconH inside frameG.
     */
    public final void updateLevelIndicator4(int level) {
        AnimationDrawable drawable = this.animA;
        if (null != drawable) {
            drawable.stop();
        }

        if (level > 2) {
            frameG.setVisibility(View.VISIBLE);
            if (level > 50) {
                iconH.setImageResource(2131232819);
            } else if (level > 25) {
                iconH.setImageResource(2131232818);
            } else {
                iconH.setImageResource(2131232817);
            }
            animA = (AnimationDrawable) iconH.getDrawable();
            if (null != this.animA) {
                this.animA.start();
            }
        } else {
            frameG.setVisibility(View.GONE);
        }

    }

    /**
     * A new dialog is built only when none is currently showing, which prevents stacked recharge
     * prompts. Confirm opens the diamond store with source "sendredbag".
     */
    public final void showRechargeDialog() {
        if (this.rechargeDialog == null || !this.rechargeDialog.isShowing()) {
            this.rechargeDialog = new CommonDialog(this);
            String message = "\u5f53\u524d\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u53bb\u5145\u503c";
            this.rechargeDialog.setMessage(message);
            this.rechargeDialog.setTitle(MyApplication.getToString(2131888527));
            this.rechargeDialog.setCancelText(MyApplication.getToString(2131886412));
            this.rechargeDialog.setConfirmText(MyApplication.getToString(2131886566));
            this.rechargeDialog.setCancelable(false);
            this.rechargeDialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    DiamondGoodsActivity.showActivity(KtvHomeActivity.this, "sendredbag");
                }
            });
            this.rechargeDialog.show();
        }
    }

    public final void applySelectedSong(KtvSongListInfo.KtvSongItemInfo song) {
        if (null != song) {
            songName = song.name;
            currentSongId = "" + song.song_id;
            // chorusRole and bottomBannerSessionId both take the pending role. A non-null role
            // puts the lyric view into chorus mode, and only a non-empty role marks the song as a
            // chorus song and shows the invite.
            chorusRole = bottomBannerSessionId = pendingChorusRole;
            // This reads chorusInfo before it is cleared below, so the lyrics load from the
            // pending song's data.
            loadLyrics(chorusInfo);
            lyricView.setChorus(this.bottomBannerSessionId != null);
            lyricView.reset();
            // currentSong comes from pendingSong, not from the song argument. Only songName and
            // currentSongId are taken from the argument.
            currentSong = pendingSong;
            if (ValidationUtils.isStringNotEmpty(bottomBannerSessionId)) {
                hasChorusSong = true;
                showChorusInvite(currentSong);
            }
            // The pending fields are cleared only after they are consumed. A second call without
            // new pending data leaves chorusRole null.
            pendingChorusRole = null;
            chorusInfo = null;
            pendingSong = null;
        }
    }

    /**
     * Tapping the gift name sends that gift to the result's user. The lambdas handle confirm and
     * close. result.gift and result.user are assumed non-null.
     */
    public final void showChorusEndDialog(KtvChorusEndBean result) {
        if (result != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = View.inflate(this, 2131559036, null);
            TextView input = v.findViewById(2131370130);
            input.setText(result.gift.name);
            TextView confirmBtn = v.findViewById(2131369994);
            ImageView closeBtn = v.findViewById(2131363610);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            AppUtil.safeShow(dialog);
            input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getKtvPresenter(KtvHomeActivity.this).sendGift(result.gift.gift_id, result.user.id);
                }
            });
            confirmBtn.setOnClickListener(v1 -> onChorusEndClick(result, v1));
            closeBtn.setOnClickListener(v1 -> dismissDialog(dialog, v1));
            dialog.setContentView(v);
        }
    }

    /**
     * The tap is logged with the anchor's id, or "0" when the seat is empty, before the anchor
     * branch is chosen.
     */
    public final void onAnchorSeatClick() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("seatId", null == this.anchorUser ? "0" : "" + this.anchorUser.id);
        sendEvent(53812013, data);
        if (this.anchorInvited && this.anchorUser != null) {
            showSongOptionsDialog(anchorUser.id);
        } else {
            showInviteSeatDialog("anchor");
        }
    }

    /**
     * The flag marks the dialog as open until it is dismissed. Both confirm and timeout drop
     * chorus mode, hide the partner layout and start the music observer.
     */
    public final void showChorusPartnerDialog(KtvChorusPartner msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, 2131559968, null);
        TextView confirmBtn = v.findViewById(2131369858);
        TextView countTxt = v.findViewById(2131370274);
        RecyclerView partnerRecyclerview = v.findViewById(2131367438);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dialog);
        partnerDialogShowing = true;
        // Counts down once a second while the dialog shows; at zero it clicks the confirm button.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    setPartnerCountdown(KtvHomeActivity.this, 15);
                } else {
                    decreasePartnerCountdown(KtvHomeActivity.this, 1);
                    // When the count reaches zero it is reset to 15 before the click. The confirm
                    // handler dismisses the dialog, so no later tick runs.
                    if (getPartnerCountdown(KtvHomeActivity.this) == 0) {
                        setPartnerCountdown(KtvHomeActivity.this, 15);
                        confirmBtn.performClick();
                    } else {
                        countTxt.setText("" + getPartnerCountdown(KtvHomeActivity.this));
                        getUiHandler(KtvHomeActivity.this).postDelayed(this, 1000l);
                    }
                }
            }
        }, 1000l);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(dialog);
                getKrcView(KtvHomeActivity.this).setChorus(false);
                getChorusPartnerLayout(KtvHomeActivity.this).setVisibility(View.GONE);
                getKtvPresenter(KtvHomeActivity.this).musicObserver();

            }
        });
        dialog.setContentView(v);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setPartnerDialogShowing(KtvHomeActivity.this, false);
            }
        });
        chorusPartnerAdapter = new KtvChorusPartnerListAdapter(KtvHomeActivity.this, roomId, new ChorusPartnerListener() {
            @Override
            public void onPartnerSelected() {
                AppUtil.safeDismiss(dialog);
                assignChorusPartner(KtvHomeActivity.this, getSelectedPartnerIndex(KtvHomeActivity.this), 1);
                refreshPartnerList(KtvHomeActivity.this);
            }
        });
        partnerRecyclerview.setAdapter(chorusPartnerAdapter);
        LinearLayoutManager layoutManager = new MyLinearLayoutManager(KtvHomeActivity.this, LinearLayoutManager.VERTICAL, false);
        partnerRecyclerview.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) partnerRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        chorusPartnerAdapter.addPartner(msg);
    }

    /**
     * This follows the same level thresholds, with the comparison inverted, driving closeButton
     * inside frameE.
     */
    public final void updateLevelIndicator5(int level) {

        if (animD != null) {
            animD.stop();
        }

        if (level <= 2) {
            frameE.setVisibility(View.GONE);
        } else {
            frameE.setVisibility(View.VISIBLE);
            if (level > 50) {
                closeButton.setImageResource(2131232819);
            } else if (level > 25) {
                closeButton.setImageResource(2131232818);
            } else {

                closeButton.setImageResource(2131232817);
            }
            animD = (AnimationDrawable) closeButton.getDrawable();
            if (animD != null) {
                animD.start();
            }
        }
    }

    public final void showChorusStartDialog(List<User> msg) {
        // Exactly two users are expected: index 0 is the starting singer and index 1 is the
        // partner. Any other count, including null (shown as 0), only shows a toast.
        if (msg != null && msg.size() == 2) {
            User startUser = msg.get(0);
            User endUser = msg.get(1);
            if (startUser == null || endUser == null) {
                ToastUtil.showShort("\u4e0a\u9ea6\u8005\u4fe1\u606f\u5f02\u5e38 " + startUser + "   " + endUser);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View v = View.inflate(this, 2131559957, null);
                CircleImageView startUserHeadPortrit = v.findViewById(2131363663);
                ImageLoader.loadImageNoPlaceholder(this, startUser.icon_url, 0, startUserHeadPortrit);
                CircleImageView endUserHeadPortrit = v.findViewById(2131363712);
                ImageLoader.loadImageNoPlaceholder(this, endUser.icon_url, 0, endUserHeadPortrit);
                TextView confirmBtn = v.findViewById(2131370388);
                TextView countTxt = v.findViewById(2131369173);
                TextView numTxt = v.findViewById(2131370274);
                // Names longer than 3 characters are cut to their first 3 and followed by "...".
                // For example, "abcdef" becomes "abc...".
                String desc = startUser.name.length() > 3 ? "\u4e0e" + startUser.name.substring(0, 3) + "...\u5408\u5531\u300a" + songName + "\u300b" : "\u4e0e" + startUser.name + "...\u5408\u5531\u300a" + songName + "\u300b";
                ((TextView) v.findViewById(com.kwad.sdk.R.id.text)).setText(desc);
                ImageView closeBtn = v.findViewById(2131363610);
                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                AppUtil.safeShow(dialog);

                // Counts down once a second while the dialog shows; at zero it clicks countTxt.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!dialog.isShowing()) {
                            setStartCountdown(KtvHomeActivity.this, 15);
                        } else {
                            decreaseStartCountdown(KtvHomeActivity.this, 1);
                            // The count is reset before performClick so that a later dialog never
                            // starts from zero.
                            if (getStartCountdown(KtvHomeActivity.this) == 0) {
                                setStartCountdown(KtvHomeActivity.this, 15);
                                countTxt.performClick();
                            } else {
                                numTxt.setText("" + getStartCountdown(KtvHomeActivity.this));
                                getUiHandler(KtvHomeActivity.this).postDelayed(this, 1000l);
                            }
                        }
                    }
                }, 1000l);
                // Accepting switches the lyric view to chorus, shows the mic button as the
                // leave-mic state, marks accompaniment as playing with chorus state 1, then
                // requests camera and mic access.
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtil.safeDismiss(dialog);

                        getKrcView(KtvHomeActivity.this).setChorus(true);
                        getMicButton(KtvHomeActivity.this).setBackgroundResource(2131232869);
                        getMicButtonLabel(KtvHomeActivity.this).setText("\u4e0b\u9ea6");
                        setAccompanyPlaying(KtvHomeActivity.this, true);
                        setChorusState(KtvHomeActivity.this, 1);
                        getKtvPresenter(KtvHomeActivity.this).requestCameraAndMic();
                        getKtvPresenter(KtvHomeActivity.this).submitCourseRecord(1, 0, 1, null);
                    }
                });
                countTxt.setOnClickListener(v1 -> onChorusConfirmClick(dialog, v1));

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setStartDialogShowing(KtvHomeActivity.this, false);
                    }
                });
                closeBtn.setOnClickListener(v1 -> onChorusStartCancelClick(dialog, v1));
                dialog.setContentView(v);

            }
        } else {
            ToastUtil.showShort("\u5408\u5531\u4eba\u6570\u5f02\u5e38 " + (msg == null ? 0 : msg.size()));
        }
    }
}
