package com.elsadex.xmen.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.ContentInfo;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.DetailPostActivity;
import com.elsadex.xmen.view.activity.GoodsTagActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerssActivity;
import com.elsadex.xmen.view.activity.PosterActivity;
import com.elsadex.xmen.view.activity.ShelvesGoodsActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;
import com.elsadex.xmen.view.adapter.GoodsTagAdapter;
import com.elsadex.xmen.view.adapter.MainAdapter;
import com.elsadex.xmen.view.adapter.PersonalHomePagersAdapter;
import com.elsadex.xmen.view.adapter.PosterAdapter;
import com.elsadex.xmen.view.adapter.ShelvesGoodsAdapter;
import com.elsadex.xmen.view.fragment.MainFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * Each instance is tied to one Context, which is used for resources, theming, Toasts and
 * analytics, and is then cast to a known activity type so that activity's refresh method can run
 * after a successful call.
 */
public class DialogUtil {

    protected static final String ATTENTION_CANCLE_TYPE = "cancle";
    protected static final String ATTENTION_SET_TYPE = "set";
    /**
     * Success callbacks test this with instanceof to choose which screen to reload. A context that
     * matches none of the listed activity classes still gets the Toast but is not refreshed.
     */
    private Context context;

    /**
     * Set only by the two-argument constructor and null for every other one. skipTop writes its
     * stick flag on success when the context is DetailActivity or DetailPostActivity, and skips
     * that write when it is null.
     */
    private PostInfo postInfo;
    /**
     * Post list shared with the caller's adapter. removeReport removes from it in place,
     * updateJieMian replaces the reference with a new list, and comment deletion edits the
     * ContentInfo of one of its posts.
     */
    private List<PostInfo> list;
    private List<GoodsBean> listGoods;
    /**
     * Set together only by the five-argument constructor. showDialogDeletePingLun notifies adapter
     * when it is non-null and falls back to adapterPerson otherwise.
     */
    private BaseAdapter adapter;
    private BaseAdapter adapterPerson;
    private PersonalHomePagersAdapter personAdapter;
    private PosterAdapter posterAdapter;
    private ShelvesGoodsAdapter shelvesGoodsAdapter;
    private GoodsTagAdapter goodsTagAdapter;
    /**
     * Set only by the MainAdapter constructor. removeReport and updateJieMian push the current
     * list into it with setDate and then call notifyDataSetChanged, and they skip the view update
     * when it is null.
     */
    private MainAdapter adapterMain;
    private String TAG = "DialogUtil";


    /**
     * Leaves context null, so from such an instance only isGuanLiYuan, isZiJiFaDe and setFriendId
     * run without reading context.
     */
    public DialogUtil() {
    }


    /**
     * For a single post's screen: skipTop's DetailActivity and DetailPostActivity branches update
     * this postInfo's stick flag after a successful request.
     */
    public DialogUtil(PostInfo postInfo, Context context) {
        this.postInfo = postInfo;
        this.context = context;
    }


    /**
     * Binds the post list and both BaseAdapters that showDialogDeletePingLun needs. adapterMain
     * stays null here, so removeReport still edits the list but no MainAdapter is refreshed.
     */
    public DialogUtil(List<PostInfo> list, Context context, int from, BaseAdapter adapter, BaseAdapter adapterPerson) {
        this.list = list;
        this.context = context;
        this.adapter = adapter;
        this.adapterPerson = adapterPerson;
    }

    /**
     * The four goods constructors leave list, postInfo and adapterMain null. The goods actions
     * removeGoods, soldOut and skipTop report and refresh through context alone.
     */
    public DialogUtil(List<GoodsBean> list, Context context, GoodsTagAdapter adapter) {
        this.listGoods = list;
        this.context = context;
        this.goodsTagAdapter = adapter;
    }
    /**
     * Pairs the post list with a MainAdapter. removeReport, and updateJieMian after
     * showDialogShanChu or showDialogLaHei succeed, need this pair to rebuild rows.
     */
    public DialogUtil(List<PostInfo> list, Context context, MainAdapter adapter) {
        this.list = list;
        this.context = context;
        this.adapterMain = adapter;
    }

    public DialogUtil(List<GoodsBean> list, Context context, PersonalHomePagersAdapter adapter) {
        this.listGoods = list;
        this.context = context;
        this.personAdapter = adapter;
    }

    public DialogUtil(List<GoodsBean> list, Context context, PosterAdapter posterAdapter) {
        this.listGoods = list;
        this.context = context;
        this.posterAdapter = posterAdapter;
    }

    public DialogUtil(List<GoodsBean> list, Context context, ShelvesGoodsAdapter adapter) {
        this.listGoods = list;
        this.context = context;
        this.shelvesGoodsAdapter = adapter;
    }

    /**
     * Lists the R.array.tabsss items and maps the tapped index. 0 and 1 call status with "0" or
     * "1", 2 opens the delete confirmation, and 3 opens the showDialogDongJie confirmation with
     * type "1". Indices past 3 match no case and do nothing.
     */
    public void showDialogAdmin(final String posterId, final String userId, final String customerId,final int position,final int type) {
        // Wrapping the context in the holoDialog style makes the AlertDialog.Builder use that
        // theme. Every dialog in this class is built the same way.
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        builder.setItems(R.array.tabsss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0:
                        status(posterId, "0", userId);
                        break;
                    case 1:
                        status(posterId, "1", userId);
                        break;
                    case 2:
                        showDialogShanChu(posterId,position,type);
                        break;
                    case 3:
                        showDialogDongJie(userId, customerId, "1");
                        break;
                }
            }
        }).show();
    }
    /**
     * Same menu pattern for R.array.report, with a different index order. 0 calls removeReport
     * with "0", 1 opens the delete confirmation with type 1, 2 opens showDialogDongJie with "1",
     * and 3 calls status with "1".
     */
    public void showDialogReport(final String posterId, final String userId, final String customerId,final int position) {
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        builder.setItems(R.array.report, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0:
                        removeReport(userId,posterId,"0",position);
                        break;
                    case 1:
                        showDialogShanChu(posterId,position,1);
                        break;
                    case 2:
                        showDialogDongJie(userId, customerId, "1");
                        break;
                    case 3:
                        status(posterId, "1", userId);
                        break;
                }
            }
        }).show();
    }

    /**
     * Sends report with the given flag and shows the progress dialog until either callback fires.
     * On success the post at position is removed from the shared list before the adapter gets the
     * list, so later posts shift down one. For example, removing position 2 from five posts leaves
     * four, and the post that was at 3 is now at 2. The removal happens even when adapterMain is
     * null.
     */
    private void removeReport(String userId, String posterId, String s, final int position) {
        ProgressDialogManager.getInstance().startProgressDialog(context,"");
        XMenModel.getInstance().getTongGuoService().report(userId, posterId, s,new CallbackListener() {
            @Override
            public void onError(String msg) {
                // The Toast is skipped when the instance was built without a context.
                if(context!=null)
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                ProgressDialogManager.getInstance().stopProgressDialog();
            }

            @Override
            public void onCallback(Object obj) {
                ProgressDialogManager.getInstance().stopProgressDialog();
                if(context!=null)
                Toast.makeText(context,context.getResources().getString(R.string.success),Toast.LENGTH_SHORT).show();
                list.remove(position);
                if(adapterMain!=null){adapterMain.setDate(list);adapterMain.notifyDataSetChanged();}
            }
        });
    }

    /**
     * Sends getTongGuo with the poster id, the flag s ("0" or "1" from the menus) and the user id.
     * Prepending "" leaves a String s unchanged. Afterwards only a Toast is shown; no list or
     * screen is refreshed.
     */
    private void status(String posterId, String s, String userId) {
        ProgressDialogManager.getInstance().startProgressDialog(context,"");
        XMenModel.getInstance().getTongGuoService().getTongGuo(posterId, "" + s, userId,new CallbackListener() {
            @Override
            public void onError(String msg) {
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                ProgressDialogManager.getInstance().stopProgressDialog();
            }

            @Override
            public void onCallback(Object obj) {
                ProgressDialogManager.getInstance().stopProgressDialog();
                Toast.makeText(context, context.getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Asks for confirmation before deletePost. The negative button's listener is empty, so
     * cancelling only closes the dialog.
     */
    private void showDialogShanChu(final String posterId, final int position, final int type) {
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        String deleteMakeSure = context.getResources().getString(R.string.delete_make_sure);
        String deleteOk = context.getResources().getString(R.string.delete_ok);
        String deleteExit = context.getResources().getString(R.string.delete_exit);
        builder.setMessage(deleteMakeSure);
        builder.setPositiveButton(deleteOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The progress dialog starts only after the user confirms, and both callbacks stop
                // it, so a failed delete does not leave it showing.
                ProgressDialogManager.getInstance().startProgressDialog(context,"");
                XMenModel.getInstance().getPostService().deletePost(posterId,new CallbackListener() {
                    @Override
                    public void onError(String msg) {
                        // The server's msg is not shown here; the user sees the fixed
                        // poster_delete_failed string instead.
                        String posterDeleteFailed = context.getResources().getString(R.string.poster_delete_failed);
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        Toast.makeText(context, posterDeleteFailed, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCallback(Object obj) {
                        String posterDeleteSuccess = context.getResources().getString(R.string.delete_ok_comment);
                        MobclickAgent.onEvent(context,Constants.UMENG_EVENT_DELETE_POSTER);
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        Toast.makeText(context, posterDeleteSuccess, Toast.LENGTH_LONG).show();
                        // updateJieMian runs with the post's position and type 0 before any
                        // activity refresh. This rebuilds a MainAdapter-backed list even on
                        // screens that also reload themselves.
                        updateJieMian(position,0);
                        if(context!=null){
                            // Only PersonalHomepagerActivity and PosterActivity are reloaded here.
                            // Other contexts depend on updateJieMian for any visible change.
                            if(context instanceof PersonalHomepagerActivity){
                                PersonalHomepagerActivity activity = (PersonalHomepagerActivity) context;
                                activity.refresh();
                            }else if(context instanceof PosterActivity){
                                PosterActivity activity = (PosterActivity) context;
                                 activity.refresh();
                            }
                        }
                    }
                });
            }
        });
        builder.setNegativeButton(deleteExit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Confirmation before setDongJie with userId, customerId and type; both callers in this class
     * pass "1". On success the Toast depends on type: "1" shows frozen_success, "0" shows
     * frozen_failed, and any other value, including null, shows nothing.
     */
    private void showDialogDongJie(final String userId, final String customerId, final String type) {
        String deleteOk = context.getResources().getString(R.string.delete_ok);
        String deleteExit = context.getResources().getString(R.string.delete_exit);
        String fronzeMakeSure = context.getResources().getString(R.string.fronze_make_sure);
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        builder.setMessage(fronzeMakeSure);
        builder.setPositiveButton(deleteOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ProgressDialogManager.getInstance().startProgressDialog(context,"");
                XMenModel.getInstance().getTongGuoService().setDongJie(userId, customerId, type,new CallbackListener() {
                    @Override
                    public void onError(String msg) {
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        ProgressDialogManager.getInstance().stopProgressDialog();
                    }

                    @Override
                    public void onCallback(Object obj) {
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        if(context!=null){
                            if (type != null && type.equals("1")) {
                                Toast.makeText(context, context.getResources().getString(R.string.frozen_success), Toast.LENGTH_SHORT).show();
                            } else if (type != null && type.equals("0")) {
                                Toast.makeText(context, context.getResources().getString(R.string.frozen_failed), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
            }
        });
        builder.setNegativeButton(deleteExit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        builder.create().show();
    }


    /**
     * One-action menu from R.array.shanchu. Only index 0 is handled, and it opens the delete
     * confirmation with type 0.
     */
    public void showDialogMine(final String posterId, final String userId, final String customerId,final int position) {
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        builder.setItems(R.array.shanchu, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0:
                        showDialogShanChu(posterId,position,0);
                        break;
                }
            }
        }).show();
    }


  /**
   * Written by showDialogMines when the menu is built and read inside its click listener. The
   * value sent to skipTop is therefore whatever the latest showDialogMines call on this instance
   * set. An isTops other than 0 or 1 leaves it at its previous value, which starts at 1.
   */
  private  int isSticks = 1;

    /**
     * Chooses the menu by isTops: 0 shows R.array.delete_to_top and sets isSticks to 1, and 1
     * shows R.array.delete_not_to_top and sets it to 2. Index 0 opens the delete confirmation and
     * index 1 calls skipTop with stick type 1. For a post with isTops 1 the request carries 2,
     * which skipTop maps to a stick flag of 0 on the detail screens.
     */
    public void showDialogMines(final String posterId, final String userId, final String customerId,final int position, int isTops) {
        int deleteToTop = R.array.delete_to_top;
        switch (isTops){
            case 0:
                deleteToTop = R.array.delete_to_top;
                isSticks = 1;

                break;
            case 1:
                deleteToTop = R.array.delete_not_to_top;
                isSticks = 2;
                break;
        }
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        builder.setItems(deleteToTop, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0:
                        showDialogShanChu(posterId,position,0);
                        break;
                    case 1:
                        skipTop(customerId,1,isSticks,posterId);
                        break;
                }
            }
        }).show();
    }
    /**
     * One-item menu from R.array.cancle_tag_top; index 0 calls tagTop with the customer id and the
     * label code.
     */
    public void showDialogCancleToTop(final String customerId, final String lableCode) {
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        builder.setItems(R.array.cancle_tag_top, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which){
                    case 0:
                        tagTop(customerId,lableCode);
                        break;
                }
            }
        });
        // builder.create().show() and calling show() on the builder both create and display the
        // dialog; this class uses both forms.
        builder.create().show();
    }

    /**
     * Calls the person service's skipTop with fixed arguments: stick type 2, stick value 2, stick
     * id "0", and the tag code as the last parameter. The public skipTop below passes an empty tag
     * code instead. Success refreshes only a PersonalHomepagerActivity context.
     */
    private void tagTop(String customerId, String tagCode) {
        ProgressDialogManager.getInstance().startProgressDialog(context,"");
        XMenModel.getInstance().getPersonService().skipTop(customerId, 2, 2, "0", tagCode, new CallbackListener() {
            @Override
            public void onError(String msg) {
                ProgressDialogManager.getInstance().stopProgressDialog();
                if(context!=null)
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object obj) {
                ProgressDialogManager.getInstance().stopProgressDialog();
                if(context!=null)
                Toast.makeText(context,context.getResources().getString(R.string.success),Toast.LENGTH_SHORT).show();
                if(context!=null&&context instanceof PersonalHomepagerActivity){
                    PersonalHomepagerActivity activity = (PersonalHomepagerActivity) context;
                    activity.refresh();
                }

            }
        });
    }

    /**
     * Written by showDialogOther while it builds the menu and read by the click listener when
     * index 0 is tapped. "1" means customerId was found in friendIds and "2" means it was not.
     */
    private String type;

    /**
     * Picks the first menu action from the logged-in user's friendIds, which is split on ';' and
     * compared entry by entry with customerId. With friendIds "12;34;" and customerId "34" the
     * match switches the menu to R.array.cancleAttention and type to "1". With customerId "56"
     * nothing matches, so R.array.jubao and "2" stay. A missing map or friendIds value also gives
     * jubao and "2". Index 1 opens showDialogLaHei with "1", and index 2 opens showDialogJuBao for
     * the post.
     */
    public void showDialogOther(final String posterId, final String userId, final String customerId, final int currentItem, final TextView attention, final ImageView icon, final int position, final String customerIdHead) {
        // Reset before the lookup so a "1" left by an earlier call does not carry over when
        // nothing matches.
        type="2";
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        int jubaoOrCanleA = R.array.jubao;
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        Object friendIds = map != null ? map.get("friendIds") : null;
        if(friendIds!=null && !friendIds.equals(null)){
            String str = (String) friendIds;
            String[] split = str.split(";");
            for (int i=0;i<split.length;i++){
                String s = split[i];
                // The match is exact string equality, so customerId "3" does not match the entry
                // "34".
                if(s.equals(customerId)){
                    jubaoOrCanleA=R.array.cancleAttention;
                    type="1";
                    break;
                }
            }
        }else{
            jubaoOrCanleA=R.array.jubao;
            type="2";
        }
        builder.setItems(jubaoOrCanleA, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0:
                        attentionAndCancle(type,customerId,userId,currentItem,attention,icon,position,customerIdHead);
                        break;
                    case 1:
                        showDialogLaHei(userId, customerId, "1");
                        break;
                    case 2:
                        showDialogJuBao(userId, posterId);
                        break;
                }
            }
        }).show();
    }

    /**
     * Sends attention with the current type and, on success, mirrors the change locally. Type "1"
     * shows the cancel Toast and removes customerId through setFriendId type 1; any other type
     * shows the follow Toast and adds it through type 0. Concatenating with "" turns userId and
     * customerId into Strings, and a null becomes "null". No progress dialog is shown for this
     * call.
     */
    private void attentionAndCancle(final String type,final String customerId, String userId, final int currentItem, final TextView tv_attention, final ImageView icon, final int position, final String customerIdHead) {
        XMenModel.getInstance().getAttentionService().attention("" + userId, "" + customerId, type,new CallbackListener() {
            @Override
            public void onError(String msg) {
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCallback(Object obj) {
                if (type.equals("1")) {
                    Toast.makeText(context, context.getResources().getString(R.string.cancle_attention_success), Toast.LENGTH_SHORT).show();
                    setFriendId(""+customerId,1);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.attention_success), Toast.LENGTH_SHORT).show();
                    setFriendId(""+customerId,0);
                }
            }
        });
    }
    /**
     * Edits the friendIds entry of the LoginInfoManage user map and writes the map back with
     * setUserInfo. The value is a ';'-separated list ending in ';'. Type 0 appends customerId only
     * when no entry equals it: "12;34;" plus "56" becomes "12;34;56;", while adding "34" leaves it
     * unchanged. Any other type rebuilds the list without the matching entries, so removing "34"
     * from "12;34;" gives "12;". A null map skips all of this.
     */
    public void setFriendId(String customerId,int type){
         Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if(map!=null) {
            Object friendIds = map.get("friendIds");
            if (type == 0) {
                // An absent value or the literal text "null" counts as an empty list, so the new
                // id becomes the only entry.
                if (friendIds != null && !friendIds.equals(null)&&!friendIds.equals("null")) {
                    String str = (String) friendIds;
                    // String.split drops trailing empty strings, so the final ';' does not produce
                    // an extra empty entry.
                    String[] split = str.split(";");
                    int i;
                    for (i = 0; i< split.length; i++){
                        String s = null;
                        s = split[i];
                        if(s.equals(customerId)){
                            break;
                        }
                    }
                    // The loop leaves i equal to split.length only when no entry matched, which is
                    // what prevents a duplicate id.
                    if(i==split.length) {
                        StringBuffer bf = new StringBuffer();
                        for (int j=0;j< split.length;j++){
                            // Existing entries are appended again in their original order, each
                            // followed by ';', before the new id.
                            bf.append(split[j]+";");
                        }
                        bf.append(customerId+";");
                        map.put("friendIds", bf.toString());
                    }
                } else {
                    StringBuffer bf = new StringBuffer();
                    bf.append(customerId+";");
                    map.put("friendIds", bf.toString());
                }
            } else {
                // Removal drops every entry equal to customerId, not just the first, and keeps the
                // rest in order.
                String str = (String) friendIds;
                String[] split = str.split(";");
                StringBuffer bf = new StringBuffer();
                for (int i=0;i< split.length;i++){
                    String s = null;
                    s = split[i];
                    if(!s.equals(customerId)){
                        bf.append(s+";");
                    }
                }
                map.put("friendIds", bf.toString());
            }
            // Writing the map back lets later showDialogOther calls see the updated friendIds.
            LoginInfoManage.getInstance().setUserInfo(map);
        }
    }

    /**
     * Confirmation before getLaHei with userId, customerId and type ("1" from showDialogOther). On
     * success it shows black_success, records Constants.UMENG_EVENT_PULL_BLACK, and calls
     * updateJieMian with the customer id parsed as an int and type 1. customerId must therefore be
     * decimal digits; otherwise Integer.parseInt throws NumberFormatException after the Toast and
     * the progress dialog have been handled.
     */
    private void showDialogLaHei(final String userId, final String customerId, final String type) {
        String deleteOk = context.getResources().getString(R.string.delete_ok);
        String deleteExit = context.getResources().getString(R.string.delete_exit);
        String blackMakeSure = context.getResources().getString(R.string.black_make_sure);
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        builder.setMessage(blackMakeSure);
        builder.setPositiveButton(deleteOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ProgressDialogManager.getInstance().startProgressDialog(context,"");
                XMenModel.getInstance().getTongGuoService().getLaHei(userId, customerId, type,new CallbackListener() {
                    @Override
                    public void onError(String msg) {
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        ProgressDialogManager.getInstance().stopProgressDialog();
                    }
                    @Override
                    public void onCallback(Object obj) {
                        if(context!=null)
                            Toast.makeText(context,context.getResources().getString(R.string.black_success),Toast.LENGTH_SHORT).show();
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        MobclickAgent.onEvent(context, Constants.UMENG_EVENT_PULL_BLACK);
                        updateJieMian(Integer.parseInt(customerId), 1);
                    }
                });
            }
        });
        builder.setNegativeButton(deleteExit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Confirmation before setYuBao with the user and post ids. On success it stops the progress
     * dialog, records Constants.UMENG_EVENT_REPORT, and shows report_success, leaving the list and
     * screen as they are.
     */
    private void showDialogJuBao(final String userId, final String posterId) {
        String juBaoMakeSure = context.getResources().getString(R.string.juBao_make_sure);
        String deleteOk = context.getResources().getString(R.string.delete_ok);
        String deleteExit = context.getResources().getString(R.string.delete_exit);
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        builder.setMessage(juBaoMakeSure);
        builder.setPositiveButton(deleteOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ProgressDialogManager.getInstance().startProgressDialog(context,"");
                XMenModel.getInstance().getTongGuoService().setYuBao(userId, posterId,new CallbackListener() {
                    @Override
                    public void onError(String msg) {
                        if(context!=null)
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        ProgressDialogManager.getInstance().stopProgressDialog();
                    }

                    @Override
                    public void onCallback(Object obj) {
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        MobclickAgent.onEvent(context, Constants.UMENG_EVENT_REPORT);
                        if(context!=null)
                        Toast.makeText(context,context.getResources().getString(R.string.report_success),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        builder.setNegativeButton(deleteExit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        builder.create().show();
    }


    /**
     * Asks GetJsonArrayUtil.getJsonListPost for a new post list built from newAdd, the current
     * list and type. Callers pass the post position with 0 after a delete, and the customer id
     * with 1 after showDialogLaHei. When adapterMain is set and the result is non-empty, the
     * result replaces list and is pushed to the adapter. Without adapterMain the result is
     * discarded and list stays as it was.
     */
    private void updateJieMian(int newAdd, int type) {
        List<PostInfo> jsonListPost = GetJsonArrayUtil.getInstance().getJsonListPost(newAdd, list, type);
        if(adapterMain!=null&&jsonListPost.size()!=0) {
            list = jsonListPost;
            adapterMain.setDate(list);
            adapterMain.notifyDataSetChanged();
            // On ShowPublishInfoActivity, the activity's mainFragment is refreshed as well as the
            // adapter.
            if (context != null && context instanceof ShowPublishInfoActivity) {
                ShowPublishInfoActivity activity = (ShowPublishInfoActivity) context;
                MainFragment mainFragment = activity.mainFragment;
                mainFragment.refresh();
            }
        }else if(adapterMain!=null&&jsonListPost.size()==0){
            // Copies the first post of the old list into the empty result before list is
            // reassigned, so the adapter keeps one row. This step needs the old list to hold at
            // least one post.
            jsonListPost.add(list.get(0));
            list = jsonListPost;
            adapterMain.setDate(list);
            adapterMain.notifyDataSetChanged();
            if (context != null && context instanceof ShowPublishInfoActivity) {
                ShowPublishInfoActivity activity = (ShowPublishInfoActivity) context;
                MainFragment mainFragment = activity.mainFragment;
                mainFragment.refresh();
            }
        }
    }
    /**
     * Reads customerType from the user map and returns true only when it parses to 1. The value is
     * turned into text with + "" before parsing, so an Integer 1 and the String "1" both count. A
     * missing key becomes "null", fails to parse, and returns false after logging. A null map
     * leaves state at -1, which also returns false.
     */
    public boolean isGuanLiYuan() {
        int state = -1;
        Map<String, Object> mapUser = LoginInfoManage.getInstance().getUserInfo();
        if (mapUser != null) {
            try {
                state = Integer.parseInt(mapUser.get("customerType") + "");
            } catch (Exception e) {
                Log.e(TAG,"Exception isGuanLiYuan"+e);
                e.printStackTrace();
                return false;
            }
        }
        boolean isAdmin = false;
        if (state == 1) {
            isAdmin = true;
        }
        return  isAdmin;
    }


    /**
     * Confirmation before deletePingLun with userId and customerId. positions indexes the comment
     * inside contentInfo, and position indexes the post inside list. On success the comment is
     * taken out only if its getIsDelete() is 0 and one of the two BaseAdapters is set, with
     * adapter checked first and adapterPerson second. Otherwise the delete_failed_comment Toast is
     * shown. No progress dialog is used for this call.
     */
    public void showDialogDeletePingLun(final String userId, final String customerId, final List<ContentInfo> contentInfo, final int positions, final int position) {
        String deleteMakeSure = context.getResources().getString(R.string.delete_make_sure);
        String deleteOk = context.getResources().getString(R.string.delete_ok);
        String deleteExit = context.getResources().getString(R.string.delete_exit);
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        builder.setMessage(deleteMakeSure);
        builder.setPositiveButton(deleteOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                XMenModel.getInstance().getPostService().deletePingLun(userId,customerId,new CallbackListener() {
                    @Override
                    public void onError(String msg) {
                        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCallback(Object obj) {
                        // getIsDelete is read before anything is removed, so positions still
                        // points at the comment the user chose.
                        if(contentInfo.get(positions).getIsDelete()==0&&adapter!=null) {
                            MobclickAgent.onEvent(context, Constants.UMENG_EVENT_DELETE_COMMENT);
                            // removeContent edits contentInfo in place and returns that same list.
                            // The post therefore receives the caller's own list minus one comment,
                            // and the caller's list changes too.
                            list.get(position).setContentInfo(removeContent(contentInfo,positions));
                            adapter.notifyDataSetChanged();
                        }else if(contentInfo.get(positions).getIsDelete()==0&&adapterPerson!=null ) {
                            MobclickAgent.onEvent(context, Constants.UMENG_EVENT_DELETE_COMMENT);
                            list.get(position).setContentInfo(removeContent(contentInfo,positions));
                            adapterPerson.notifyDataSetChanged();
                        }else{
                            String posterDeleteFailed = context.getResources().getString(R.string.delete_failed_comment);
                            Toast.makeText(context, posterDeleteFailed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        builder.setNegativeButton(deleteExit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Removes by index and returns the same list object. An index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    private List<ContentInfo> removeContent(List<ContentInfo> contentInfo, int positions) {
        contentInfo.remove(positions);
        return contentInfo;
    }

    /**
     * Plain int equality: (7, 7) returns true and (7, 8) returns false.
     */
    public boolean isZiJiFaDe(int userId,int customerIdZiji){
        boolean iszijifade = false;//不是自己发的
        if(userId==customerIdZiji){//自己发的
            iszijifade=true;
        }
        return iszijifade;
    }

    /**
     * Menu for a goods post. Status 0 selects R.array.hide_good and any other status
     * R.array.hide_good_not, so only the labels change while the actions stay fixed by index. 0
     * opens the delete confirmation, 1 calls removeGoods with a fixed status of 0, and 2 calls
     * soldOut with the status passed in.
     */
    public void showDialogRemoveAndDelete(final String customerId, final String posterId, final int position, final int status) {
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        int removeGood = R.array.hide_good;
        if(status==0){
            removeGood=R.array.hide_good;
        }else{
            removeGood=R.array.hide_good_not;
        }
        builder.setItems(removeGood, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0:
                        showDialogShanChu(posterId,position,0);
                        break;
                    case 1:
                        removeGoods(customerId, posterId, 0);
                        break;
                    case 2:
                        soldOut(customerId, posterId, status);
                        break;
                }
            }
        });
        builder.create().show();
    }
    /**
     * Same pattern as isSticks, but set by showDialogRemoveAndDeleteAndTop: 1 when isTop is 0 and
     * 2 when isTop is 1. It is read when index 2 is tapped.
     */
    private int isStick = 1;
    /**
     * Four-action variant with pinning. isTop 0 shows R.array.hide_good_top and 1 shows
     * R.array.hide_good_not_top; other values keep hide_good_top and the previous isStick. Indices
     * 0, 1 and 3 run the delete confirmation, removeGoods and soldOut, and index 2 calls skipTop
     * with stick type 1.
     */
    public void showDialogRemoveAndDeleteAndTop(final String customerId, final String posterId, final int position, final int status,int isTop) {
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        int removeGood = R.array.hide_good_top;
        switch (isTop){
            case 0:
                removeGood=R.array.hide_good_top;
                isStick = 1;
                break;
            case 1:
                removeGood=R.array.hide_good_not_top;
                isStick = 2;
                break;
        }

        builder.setItems(removeGood, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0:
                        showDialogShanChu(posterId, position, 0);
                        break;
                    case 1:
                        removeGoods(customerId, posterId, 0);
                        break;
                    case 2:
                        skipTop(customerId, 1, isStick, posterId);
                        break;
                    case 3:
                        soldOut(customerId, posterId, status);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Calls the person service's skipTop with an empty tag code; the isStick parameter shadows the
     * field, so the callback uses the value passed in. On success PersonalHomepagerActivity,
     * PosterActivity and GoodsTagActivity reload. DetailActivity and DetailPostActivity instead
     * update postInfo locally, with isStick 1 setting its stick flag to 1 and 2 setting it to 0,
     * and DetailActivity then calls initDialog. Other isStick values leave postInfo unchanged.
     */
    public void skipTop(String customerId, int stickIdType, final int isStick, String stickId) {
        ProgressDialogManager.getInstance().startProgressDialog(context,"");
        XMenModel.getInstance().getPersonService().skipTop(customerId, stickIdType, isStick, stickId, "",new CallbackListener() {
            @Override
            public void onError(String msg) {
                ProgressDialogManager.getInstance().stopProgressDialog();
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object obj) {
                ProgressDialogManager.getInstance().stopProgressDialog();
                if(context!=null) {
                    Toast.makeText(context, context.getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                    if(context instanceof PersonalHomepagerActivity){
                        PersonalHomepagerActivity activity = (PersonalHomepagerActivity) context;
                        activity.refresh();
                    }else if(context instanceof PosterActivity){
                        PosterActivity activity = (PosterActivity) context;
                        activity.refresh();
                    }else if(context instanceof DetailActivity){
                        if(postInfo!=null){switch (isStick){
                            case 1:
                                postInfo.setIsStick(1);
                                break;
                            case 2:
                                postInfo.setIsStick(0);
                                break;
                        }}
                        DetailActivity activity = (DetailActivity) context;
                        activity.initDialog();
                    }else if(context instanceof DetailPostActivity){
                        if(postInfo!=null){switch (isStick){
                            case 1:
                                postInfo.setIsStick(1);
                                break;
                            case 2:
                                postInfo.setIsStick(0);
                                break;
                        }}
                    }else if(context instanceof GoodsTagActivity){
                        GoodsTagActivity activity = (GoodsTagActivity) context;
                        activity.refresh();
                    }
                }
            }
        });
    }

    /**
     * Confirmation whose message depends on status (0 gives hide_make_sure, otherwise
     * hide_not_make_sure) before removeGood with the same status. The success Toast follows the
     * same split. Only a PersonalHomepagerssActivity context is refreshed, which is a different
     * set from the activities removeGoods refreshes.
     */
    public void showDialogRemove(final String customerId, final String posterId,final int status) {
        ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        String deleteMakeSure = context.getResources().getString(R.string.hide_make_sure);
        String deleteMakeSure_not = context.getResources().getString(R.string.hide_not_make_sure);
        String deleteOk = context.getResources().getString(R.string.delete_ok);
        String deleteExit = context.getResources().getString(R.string.delete_exit);
        if(status==0){
            builder.setMessage(deleteMakeSure);
        }else{
            builder.setMessage(deleteMakeSure_not);
        }
        builder.setPositiveButton(deleteOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ProgressDialogManager.getInstance().startProgressDialog(context,"");
                XMenModel.getInstance().getPostService().removeGood(customerId, posterId, status, new CallbackListener() {
                    @Override
                    public void onError(String msg) {
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        ProgressDialogManager.getInstance().stopProgressDialog();
                    }

                    @Override
                    public void onCallback(Object obj) {
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        String message="";
                        if(status==0) {
                            message = context.getResources().getString(R.string.hide_success);
                        }else{
                            message = context.getResources().getString(R.string.hide_not_success);
                        }
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if(context!=null&&context instanceof PersonalHomepagerssActivity){
                            PersonalHomepagerssActivity activity = (PersonalHomepagerssActivity) context;
                            activity.refresh();
                        }

                    }
                });
            }
        });
        builder.setNegativeButton(deleteExit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        builder.create().show();
    }


    /**
     * Calls removeGood at once, with no confirmation. The success Toast uses hide_success for
     * status 0 and hide_not_success otherwise; both calls in this class pass 0. A
     * PersonalHomepagerActivity, ShelvesGoodsActivity or GoodsTagActivity context is then
     * refreshed.
     */
    public void removeGoods(String customerId, final String posterId,final int status) {
        ProgressDialogManager.getInstance().startProgressDialog(context,"");
        XMenModel.getInstance().getPostService().removeGood(customerId, posterId, status, new CallbackListener() {


            @Override
            public void onError(String msg) {
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                ProgressDialogManager.getInstance().stopProgressDialog();
            }

            @Override
            public void onCallback(Object obj) {
                ProgressDialogManager.getInstance().stopProgressDialog();
                String message="";
                if(status==0) {
                    message = context.getResources().getString(R.string.hide_success);
                }else{
                    message = context.getResources().getString(R.string.hide_not_success);
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                if(context!=null&&context instanceof PersonalHomepagerActivity){
                    PersonalHomepagerActivity activity = (PersonalHomepagerActivity) context;
                    activity.refresh();
                }else if(context!=null&&context instanceof ShelvesGoodsActivity){
                    ShelvesGoodsActivity activity = (ShelvesGoodsActivity) context;
                    activity.refresh();
                }else if(context!=null&&context instanceof GoodsTagActivity){
                    GoodsTagActivity activity = (GoodsTagActivity) context;
                    activity.refresh();
                }
            }
        });
    }

    /**
     * Sends sellOut with the status passed through unchanged from the menu. On success it stops
     * the progress dialog and refreshes only a PersonalHomepagerActivity, showing no Toast;
     * onError shows the server message.
     */
    private void soldOut(String customerId, String posterId, int status) {
        ProgressDialogManager.getInstance().startProgressDialog(context,"");
        XMenModel.getInstance().getPostService().sellOut( customerId, posterId, status, new CallbackListener() {



            @Override
            public void onError(String msg) {
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                ProgressDialogManager.getInstance().stopProgressDialog();
            }

            @Override
            public void onCallback(Object obj) {
                ProgressDialogManager.getInstance().stopProgressDialog();
                if(context!=null&&context instanceof PersonalHomepagerActivity){
                    PersonalHomepagerActivity activity = (PersonalHomepagerActivity) context;
                    activity.refresh();
                }
            }
        });
    }

}
