/*
 * Renders a private chat as a list of MessageInfo rows and handles taps on their images, voice
 * clips and failure markers. getView shows the sender half of a row when the message's ownerId
 * equals the logged-in user's id, and the receive half otherwise. Within that half, contentType
 * picks image (0), voice (1) or text (3), and a time header appears on the first row and after any
 * gap of more than five minutes. Image taps open EnLargeImageActivity. Voice taps play through one
 * shared MediaPlayer, guarded by two flags that the completion, error and start-failure paths all
 * reset. Failure-marker taps pass a type code and the message's path or body to
 * PrivateLetterActivity.dataPackge.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.StringUtils;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.EnLargeImageActivity;
import com.elsadex.xmen.view.activity.PrivateLetterActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 私信聊天界面adapter
 *
 */
public class PrivateLetterAdapter extends BaseAdapter {

    private static final String TAG = "PrivateLetterAdapter";
    /**
     * Used to inflate rows, show Toasts and start activities, and cast to PrivateLetterActivity by
     * OnClickImage.
     */
    private Context context;

    private LayoutInflater inflater;

    private List<MessageInfo> list;

    /**
     * Avatar size in pixels, 40dp rounded to the nearest pixel; at density 2.0 this is (int) 80.5
     * = 80.
     */
    private int imageSize;

    /**
     * Size in pixels for remote image thumbnails, 80dp, computed the same way as imageSize.
     */
    private int imageSizes;

    /**
     * Logged-in user's id as a string, compared with each message's ownerId. If the user-info map
     * is null this stays null, and every row renders as received.
     */
    private String userId;

    /**
     * The single player shared by every row; it is null whenever nothing is preparing or playing.
     */
    private MediaPlayer player;

    /**
     * isPlayer guards remote playback (ImageClick type 2) and isPlayerCurrent guards local-file
     * playback (type 1). While either is true, further voice taps are ignored. Both are
     * cleared together on completion or error.
     */
    private boolean isPlayer = false;
    private boolean isPlayerCurrent = false;

    /**
     * One instance applied to every sent text bubble; it places the bubble left of the sender
     * avatar with a 60dp left margin.
     */
    private RelativeLayout.LayoutParams paramsText;

    /**
     * Failure-marker placement for text messages.
     */
    private RelativeLayout.LayoutParams paramsImageLeftText;

    /**
     * Failure-marker placement for image messages: left of the sent image with a 5dp gap,
     * vertically centred.
     */
    private RelativeLayout.LayoutParams paramsImageLeftImage;

    /**
     * Failure-marker placement for voice messages: left of the sent voice icon with a 5dp gap.
     */
    private RelativeLayout.LayoutParams paramsImageLeftSound;

    private int marginLeft;

    public PrivateLetterAdapter(Context context, List<MessageInfo> list) {
        this.context = context;
        this.list = list;

        // With a null context the inflater and layout params are never built; getView checks
        // context and returns null before using them.
        if (context != null) {
            inflater = LayoutInflater.from(context);
            float scanle = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds dp to the nearest pixel; at density 1.5, 40dp
            // gives (int) 60.5 = 60.
            imageSize = (int) (40.0f * scanle + 0.5);
            imageSizes = (int) (80.0f * scanle + 0.5);
            paramsText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsText.addRule(RelativeLayout.LEFT_OF, R.id.private_letter_icon_send);
            paramsText.leftMargin = (int) (60.0f * scanle + 0.5);

            paramsImageLeftText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsImageLeftText.addRule(RelativeLayout.LEFT_OF, R.id.private_letter_text_send);
            paramsImageLeftText.leftMargin = (int) (60.0f * scanle + 0.5);
            // With LEFT_OF the text bubble, a negative right margin moves the marker 55dp to the
            // right, so it overlaps the bubble's area.
            paramsImageLeftText.rightMargin = (int) (-55.0f * scanle + 0.5);
            paramsImageLeftText.addRule(RelativeLayout.CENTER_VERTICAL);

            paramsImageLeftImage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsImageLeftImage.addRule(RelativeLayout.LEFT_OF, R.id.private_letter_icons_send);
            paramsImageLeftImage.rightMargin = (int) (5.0f * scanle + 0.5);
            paramsImageLeftImage.addRule(RelativeLayout.CENTER_VERTICAL);

            paramsImageLeftSound = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsImageLeftSound.addRule(RelativeLayout.LEFT_OF, R.id.private_letter_icons_send_sound);
            paramsImageLeftSound.rightMargin = (int) (5.0f * scanle + 0.5);
            paramsImageLeftSound.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // The user id is read only once, here. If the map lacks "id", concatenating with "" yields
        // the string "null".
        Map<String, Object> maps = LoginInfoManage.getInstance().getUserInfo();
        if (maps != null) {
            userId = maps.get("id") + "";
        }
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter for the view to refresh.
     */
    public void setData(List<MessageInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no context or list, no row is built.
        if (context != null && list != null) {
            ViewHolder holder = null;
            // The ViewHolder is created only with a new row and is reused through the view's tag
            // afterwards.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.private_letter_adapter, null);

                holder.receiveLayout = (RelativeLayout) convertView.findViewById(R.id.private_letter_receive);
                holder.iconReceive = (ImageView) convertView.findViewById(R.id.private_letter_icon_receive);
                holder.textReceive = (TextView) convertView.findViewById(R.id.private_letter_text_receive);
                holder.imageReceive = (ImageView) convertView.findViewById(R.id.private_letter_icons_receive);
                holder.imageReceiveSound = (ImageView) convertView.findViewById(R.id.private_letter_icons_receive_sound);

                holder.sendLayout = (RelativeLayout) convertView.findViewById(R.id.private_letter_sender);
                holder.iconSend = (ImageView) convertView.findViewById(R.id.private_letter_icon_send);
                holder.textSend = (TextView) convertView.findViewById(R.id.private_letter_text_send);
                holder.imageSend = (ImageView) convertView.findViewById(R.id.private_letter_icons_send);
                holder.imageSendSound = (ImageView) convertView.findViewById(R.id.private_letter_icons_send_sound);

                holder.time = (TextView) convertView.findViewById(R.id.private_letter_time);

                holder.imageSendFailed = (ImageView) convertView.findViewById(R.id.image_send_failed);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field below is set on each call because recycled rows keep whatever the
            // previous message left.
            String ownerId = list.get(position).getOwnerId();
            String headPath = list.get(position).getHeaderPath();
            String content = list.get(position).getMessageBody();
            String bigDataId = list.get(position).getBigDataId();
            int contentType = list.get(position).getContentType();
            // Message times are epoch milliseconds stored as strings; Long.parseLong throws on a
            // null or non-numeric value.
            Long timeNow = Long.parseLong(list.get(position).getMessageTime());
            if (position > 0) {
                Long timeBefor = Long.parseLong(list.get(position - 1).getMessageTime());
                // The gap limit is 5*60*1000 = 300000 ms. Previous 1000000 and current 1350000
                // differ by 350000, so the header shows; a gap of exactly 300000 hides it.
                if (timeNow - timeBefor > 5 * 60 * 1000) {
                    holder.time.setVisibility(View.VISIBLE);
                    Date date = new Date(timeNow);
                    // Formats as month-day hour:minute in the device's default time zone.
                    SimpleDateFormat dateformat = new SimpleDateFormat("MM-dd HH:mm");
                    holder.time.setText(dateformat.format(date));
                } else {
                    holder.time.setVisibility(View.GONE);
                }
            } else {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(timeNow)));
            }
            // Only the logged-in user's own messages take the sender branch and can show a failure
            // marker.
            if (ownerId != null && ownerId.equals(userId)) {
                int isSuccess = list.get(position).getIsSuccess();
                holder.receiveLayout.setVisibility(View.GONE);
                holder.sendLayout.setVisibility(View.VISIBLE);

                // The avatar is loaded at imageSize in both dimensions.
                ImageLoaderHelper.setImageWithImagePath(headPath, holder.iconSend, context, imageSize, imageSize);

                // Content types other than 0, 1 and 3 change none of the content views.
                switch (contentType) {
                    case 0:
                        holder.textSend.setVisibility(View.GONE);
                        holder.imageSendSound.setVisibility(View.GONE);
                        holder.imageSend.setVisibility(View.VISIBLE);
                        // A null id or one containing "http" is treated as remote: it is loaded at
                        // the 80dp thumbnail size and opened with click type 3. Any other id is a
                        // local path, loaded without a size and opened with type 0.
                        if (bigDataId == null || bigDataId.contains("http")) {
                            ImageLoaderHelper.setImageWithImagePath(bigDataId, holder.imageSend, context, imageSizes,
                                    imageSizes);
                            holder.imageSend.setOnClickListener(new ImageClick(3, bigDataId));
                        } else {
                            ImageLoaderHelper.setImageWithImagePath(bigDataId, holder.imageSend, context);
                            holder.imageSend.setOnClickListener(new ImageClick(0, bigDataId));
                        }
                        // isSuccess 1 marks a failed send. The marker is shown with image-specific
                        // placement, and its click passes this position to OnClickImage.
                        if (isSuccess == 1) {
                            holder.imageSendFailed.setVisibility(View.VISIBLE);
                            holder.imageSendFailed.setLayoutParams(paramsImageLeftImage);// 图片
                            holder.imageSendFailed.setOnClickListener(new OnClickImage(contentType, position));
                        } else {
                            holder.imageSendFailed.setVisibility(View.GONE);
                        }
                        break;
                    case 1:

                        holder.textSend.setVisibility(View.GONE);
                        holder.imageSend.setVisibility(View.GONE);
                        holder.imageSendSound.setVisibility(View.VISIBLE);
                        // Remote clips use click type 2 and play the id directly as the data
                        // source; local clips use type 1, which first checks that the file exists.
                        if (bigDataId == null || bigDataId.contains("http")) {
                            holder.imageSendSound.setOnClickListener(new ImageClick(2, bigDataId));
                        } else {
                            holder.imageSendSound.setOnClickListener(new ImageClick(1, bigDataId));
                        }

                        if (isSuccess == 1) {
                            holder.imageSendFailed.setVisibility(View.VISIBLE);
                            holder.imageSendFailed.setLayoutParams(paramsImageLeftSound);// 声音
                            holder.imageSendFailed.setOnClickListener(new OnClickImage(contentType, position));
                        } else {
                            holder.imageSendFailed.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        holder.imageSend.setVisibility(View.GONE);
                        holder.imageSendSound.setVisibility(View.GONE);
                        holder.textSend.setVisibility(View.VISIBLE);
                        holder.textSend.setText(content);
                        // Re-applied on each bind so recycled rows get the shared placement.
                        holder.textSend.setLayoutParams(paramsText);
                        if (isSuccess == 1) {
                            holder.imageSendFailed.setVisibility(View.VISIBLE);
                            holder.imageSendFailed.setLayoutParams(paramsImageLeftText);// 文字
                            holder.imageSendFailed.setOnClickListener(new OnClickImage(contentType, position));
                        } else {
                            holder.imageSendFailed.setVisibility(View.GONE);
                        }
                        break;
                }
            } else {
                // Received images and voice clips are always treated as remote (click types 3 and
                // 2). Received rows show no failure marker.
                holder.receiveLayout.setVisibility(View.VISIBLE);
                holder.sendLayout.setVisibility(View.GONE);

                ImageLoaderHelper.setImageWithImagePath(headPath, holder.iconReceive, context, imageSize, imageSize);

                switch (contentType) {
                    case 0:
                        holder.textReceive.setVisibility(View.GONE);
                        holder.imageReceiveSound.setVisibility(View.GONE);
                        holder.imageReceive.setVisibility(View.VISIBLE);
                        ImageLoaderHelper.setImageWithImagePath(bigDataId, holder.imageReceive, context, imageSizes,
                                imageSizes);
                        holder.imageReceive.setOnClickListener(new ImageClick(3, bigDataId));
                        break;
                    case 1:
                        holder.textReceive.setVisibility(View.GONE);
                        holder.imageReceive.setVisibility(View.GONE);
                        holder.imageReceiveSound.setVisibility(View.VISIBLE);
                        holder.imageReceiveSound.setOnClickListener(new ImageClick(2, bigDataId));
                        break;
                    case 3:
                        holder.imageReceive.setVisibility(View.GONE);
                        holder.imageReceiveSound.setVisibility(View.GONE);
                        holder.textReceive.setVisibility(View.VISIBLE);
                        holder.textReceive.setText(content);
                        break;
                }
            }
            return convertView;
        }
        return null;
    }

    /**
     * Holds the views of both halves; getView shows one half and hides the other for each message.
     */
    private static class ViewHolder {
        private RelativeLayout receiveLayout;
        private RelativeLayout sendLayout;

        private ImageView iconReceive;
        private ImageView iconSend;

        private TextView textReceive;
        private TextView textSend;

        private ImageView imageReceive;
        private ImageView imageSend;

        private ImageView imageReceiveSound;
        private ImageView imageSendSound;

        private TextView time;

        private ImageView imageSendFailed;
    }

    /**
     * Releases the shared player and clears both playback flags so another clip can be tapped.
     * Returning true marks the error as handled, so MediaPlayer does not also call OnComplete.
     */
    private final class OnError implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            player.release();
            player = null;
            isPlayer = false;
            isPlayerCurrent = false;
            Toast.makeText(context, context.getResources().getString(R.string.player_error), Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    /**
     * Frees the player after playback ends and clears both flags, re-enabling voice taps.
     */
    private final class OnComplete implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            player.release();
            player = null;
            isPlayer = false;
            isPlayerCurrent = false;
        }
    }

    /**
     * Click handler for the failure marker. It maps the content type to a dataPackge code: text
     * (3) sends 0 with the message body, image (0) sends 1 with bigDataId, and voice (1) sends 2
     * with bigDataId.
     */
    private final class OnClickImage implements View.OnClickListener {

        private int position;

        private int type;

        public OnClickImage(int type, int position) {
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View v) {

            if (v != null) {
                switch (type) {
                    case 3:
                        // Position is re-checked against the current list size because setData may
                        // have replaced the list after the row was bound. Nothing happens unless
                        // the context is a PrivateLetterActivity.
                        if (list != null && list.size() > position && context != null
                                && context instanceof PrivateLetterActivity) {
                            String imagePath = list.get(position).getMessageBody();
                            ((PrivateLetterActivity) context).dataPackge(0, imagePath, null, position);
                        }
                        break;
                    case 0:
                        if (list != null && list.size() > position && context != null
                                && context instanceof PrivateLetterActivity) {
                            String imagePath = list.get(position).getBigDataId();
                            ((PrivateLetterActivity) context).dataPackge(1, imagePath, null, position);
                        }
                        break;
                    case 1:
                        if (list != null && list.size() > position && context != null
                                && context instanceof PrivateLetterActivity) {
                            String soundPath = list.get(position).getBigDataId();
                            ((PrivateLetterActivity) context).dataPackge(2, soundPath, null, position);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Click handler for message content. Types: 3 opens a remote image, 0 opens a local image, 1
     * plays a local voice file, and 2 plays a remote voice clip.
     */
    private final class ImageClick implements View.OnClickListener {

        private int position;

        private int type;

        private String bigDataId;

        public ImageClick(int type, String bigDataId) {
            this.type = type;
            this.bigDataId = bigDataId;
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                switch (type) {
                    case 3:
                        // The remote image is passed only as "headerPath", with no "type" extra.
                        Intent intents = new Intent(context, EnLargeImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("headerPath", bigDataId);
                        intents.putExtras(bundle);
                        context.startActivity(intents);
                        break;
                    case 0:
                        Intent intent = new Intent(context, EnLargeImageActivity.class);
                        Bundle bundles = new Bundle();
                        // Local images add "type" = 1 alongside the path.
                        bundles.putInt("type", 1);
                        bundles.putString("headerPath", bigDataId);
                        intent.putExtras(bundles);
                        context.startActivity(intent);
                        break;
                    case 1:
                        // Playback starts only when neither flag is set, so taps during any
                        // playback are ignored.
                        if (!isPlayerCurrent && !isPlayer) {
                            isPlayerCurrent = true;
                            player = new MediaPlayer();
                            File file = new File(bigDataId);
                            // A missing local file discards the new player and clears the flag at
                            // once, with no message to the user.
                            if (file != null && file.exists()) {
                                startPlayer(bigDataId);
                            } else {
                                player.release();
                                player = null;
                                isPlayerCurrent = false;
                            }
                        }
                        break;
                    case 2:
                        // The id is handed to startPlayer as is, so it must be a source
                        // MediaPlayer can open; any exception from setDataSource is caught there.
                        if (!isPlayer && !isPlayerCurrent) {
                            isPlayer = true;
                            player = new MediaPlayer();
                            startPlayer(bigDataId);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Fetches a voice clip by id through the push service. It writes the clip to external storage
     * and passes the resulting path to startPlayer.
     */
    private void playVoice(final String bigDataId) {
        XMenModel.getInstance().getPushService().getVoice(bigDataId, new CallbackListener() {

            @Override
            public void onError(String message) {
                // Service errors are shown as a Toast with the service's message.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object obj) {
                JSONObject object = (JSONObject) obj;
                try {
                    // The response's "voiceData" field is Base64 text that decoderBase64File
                    // writes out as a file.
                    String voicePath = object.getString("voiceData");
                    String path = "voice" + bigDataId + ".amr";
                    // For id "abc" the target is the external storage root plus "/voiceabc.amr".
                    String encoderPath = Environment.getExternalStorageDirectory() + "/" + path;
                    StringUtils.decoderBase64File(voicePath, encoderPath);
                    startPlayer(encoderPath);
                } catch (Exception e) {
                    Log.e(TAG, "Exception playVoice" + e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expects the caller to have created player already. Preparation is asynchronous and playback
     * starts once the source is ready. Failures in setDataSource or prepareAsync are logged and
     * the player is released; later errors go to OnError.
     */
    private void startPlayer(String path) {
        // Listeners are attached before preparing so that errors raised during asynchronous
        // preparation reach OnError.
        player.setOnCompletionListener(new OnComplete());
        player.setOnErrorListener(new OnError());
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Returns at once; playback starts later in onPrepared.
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Exception startPlater:" + e);
            e.printStackTrace();
            // Mirrors the OnError cleanup, except that no Toast is shown.
            player.release();
            player = null;
            isPlayer = false;
            isPlayerCurrent = false;
        }
    }
}
