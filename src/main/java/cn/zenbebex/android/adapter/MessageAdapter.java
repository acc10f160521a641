/*
 * Backs a chat ListView with a list of ChatMsgBean messages. Each row is built from one of two
 * layouts chosen by the message's start type, and is filled as text with inline emoticon images, a
 * picture or a voice bubble. The list is shared by reference: setMessageList replaces it,
 * upDateMsg appends to it and removeHeadMsg trims its front, and each of these calls
 * notifyDataSetChanged so the view redraws. getView reads the row before the current one to decide
 * whether to show the timestamp, so rows depend on list order. Avatar and picture taps start
 * ImgShowActivity with the image URL and a flag telling which kind of image it is.
 */
package cn.zenbebex.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.order.ImgShowActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.ChatMsgBean;
import cn.zenbebex.android.util.ImageUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.view.ChatImageViewDemo;
import cn.zenbebex.android.view.PlayBubble;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAdapter extends BaseAdapter {

    /**
     * Matches a bracketed token with no whitespace in it; the lazy quantifier makes "[a][b]" yield
     * two matches, "[a]" and "[b]", rather than one match spanning both.
     */
    public final static Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    private LayoutInflater mInflater;
    private List<ChatMsgBean> mMsgList;
    private Context mContext;
    private SharePreferenceUtil mSpUtil;
    private ImageLoader imageLoader;
    String jobNum;
    String orderid;
    public MessageAdapter(String orderid,String jobNum,Context context, List<ChatMsgBean> list) {
        super();
        this.mContext = context;
        this.orderid=orderid;
        this.jobNum=jobNum;
        this.mMsgList = list;
        this.mInflater = LayoutInflater.from(context);
        this.mSpUtil=MApplication.getInstance().getmSpUtil();
        this.imageLoader=MApplication.getInstance().getImageLoader();
    }

    // 删除加载过的前10个消息
    public void removeHeadMsg() {
        L.i("before remove mMsgList.size() = " + mMsgList.size());
        // Trims only when more than 20 messages are held, so at least 10 remain afterwards: 25
        // messages become 15, while exactly 20 are left untouched.
        if (mMsgList.size() - 10 > 10) {
            for (int i = 0; i < 10; i++) {
                mMsgList.remove(0);
            }
            notifyDataSetChanged();
        }
        L.i("after remove mMsgList.size() = " + mMsgList.size());
    }

    /**
     * when loader finished update message list
     *
     * @param list message data
     */
    public void setMessageList(List<ChatMsgBean> list) {
        // The list is kept by reference, so later upDateMsg and removeHeadMsg calls change the
        // caller's list too.
        this.mMsgList = list;
        notifyDataSetChanged();
    }

    public void upDateMsg(ChatMsgBean item) {
        this.mMsgList.add(item);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across removeHeadMsg, which shifts
        // every remaining row down by ten.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean comMsg = true;
        final ChatMsgBean item = mMsgList.get(position);

        // Start type "0" selects the right-hand layout and the user image; every other value, null
        // included, selects the left-hand layout and the item's image URL.
        if ("0".equals(item.getStarttype()))
            comMsg = false;
        else
            comMsg = true;

        ViewHolder holder = null;
        if (convertView == null || convertView.getTag(2130837722 + position) == null) {
            holder = new ViewHolder();

            // 根据comMsg来确定inflate的布局
            if (comMsg) {
                convertView = mInflater.inflate(R.layout.chat_list_item_left, null);
            } else {
                convertView = mInflater.inflate(R.layout.chat_list_item_right, null);
            }

            holder.head = (ImageView) convertView.findViewById(R.id.img_msgitem_photo);
            // Copied into a final local so the anonymous click listener can read the direction
            // chosen for this row.
            final boolean comMsgTmp=comMsg;
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, ImgShowActivity.class);
                    // Nothing starts when the chosen avatar URL is empty or null, so a row without
                    // an avatar ignores taps.
                    if(comMsgTmp){
                        if(!TextUtils.isEmpty(item.getImgurl())){
                            intent.putExtra("imgUrl",item.getImgurl());
                            intent.putExtra("flag","1");//flag=1 司机图像  flag=2 用户图像
                            mContext.startActivity(intent);
                        }
                    }else{
                        if(!TextUtils.isEmpty(item.getUserimg())){
                            intent.putExtra("imgUrl",item.getUserimg());
                            intent.putExtra("flag","2");
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
            holder.time = (TextView) convertView.findViewById(R.id.tex_msgitem_time);
            holder.msg = (TextView) convertView.findViewById(R.id.tex_msgitem_text);
            holder.playBubble = (PlayBubble) convertView.findViewById(R.id.mplaybubble);
            holder.chatImageView = (ChatImageViewDemo) convertView.findViewById(R.id.img_msgitem_image);

            convertView.setTag(2130837722 + position);
        } else {
            holder = (ViewHolder) convertView.getTag(2130837722 + position);
        }

        // 用户聊天时间
        holder.time.setText(item.getDatetime());
        holder.time.setVisibility(View.VISIBLE);
        // The timestamp is hidden when this message and the previous one match up to their last
        // colon; for example, "12:30:05" after "12:30:48" both cut to "12:30". The first row
        // always shows its timestamp. A current time with no colon after its first character hides
        // the label as well, while a previous time with no colon gives null, which never matches,
        // so the label stays.
        if (position > 0) {
            ChatMsgBean itemLast = mMsgList.get(position - 1);
            int index = item.getDatetime().lastIndexOf(":");
            if (index > 0) {
                String thisCharTime = item.getDatetime().substring(0, item.getDatetime().lastIndexOf(":"));
                int lastIndex = itemLast.getDatetime().lastIndexOf(":");
                String lastCharTime = lastIndex < 0 ? null : itemLast.getDatetime().substring(0, lastIndex);
                if (thisCharTime.equals(lastCharTime))
                    holder.time.setVisibility(View.GONE);
            } else
                holder.time.setVisibility(View.GONE);
        }

        //   用户图像
        if (comMsg) {
            // Left-hand rows load the image URL with the driver head options and right-hand rows
            // load the user image with the plain head options, the same URLs the avatar click
            // listener opens.
            imageLoader.displayImage(item.getImgurl(), holder.head,ImageUtil.getDriverHeadOptions());
        } else {
            imageLoader.displayImage(item.getUserimg(), holder.head,ImageUtil.getHeadOptions());
        }

        // 用户聊天内容
        if ("0".equals(item.getContenttype())||"3".equals(item.getContenttype())) {// 文字以及客服语音
            // Types "0" and "3" are both drawn as text through the emoticon conversion; each
            // content branch hides the views the other branches show.
            holder.msg.setText(convertNormalStringToSpannableString(item.getMsg()), TextView.BufferType.SPANNABLE);
            holder.msg.setVisibility(View.VISIBLE);
            holder.playBubble.setVisibility(View.GONE);
            holder.chatImageView.setVisibility(View.GONE);
        } else if ("2".equals(item.getContenttype())) {// 图片
            holder.playBubble.setVisibility(View.GONE);
            holder.msg.setVisibility(View.GONE);
            holder.chatImageView.setVisibility(View.VISIBLE);
            // For pictures the message body holds the image URL, captured in a final local so the
            // click listener can pass it to the viewer.
            final String url=item.getMsg();
            final String imgUrl = url;
            holder.chatImageView.setImgUrl(imgUrl);
            holder.chatImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, ImgShowActivity.class);
                    intent.putExtra("imgUrl",imgUrl);
                    intent.putExtra("flag","0");
                    mContext.startActivity(intent);
                }
            });
        } else if ("1".equals(item.getContenttype())) {// 语音
            holder.msg.setVisibility(View.GONE);
            holder.playBubble.setVisibility(View.VISIBLE);
            if (comMsg) {
                holder.playBubble.setLeft(true);
            } else {
                holder.playBubble.setLeft(false);
            }
            // For voice the message body holds the audio URL, which is handed to the bubble
            // together with the row position.
            final String dataUrl=item.getMsg();
            final int pos=position;
            holder.playBubble.setAudioUrl(dataUrl,pos);
            holder.chatImageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 文本内容转化成表情字符串
     */
    private CharSequence convertNormalStringToSpannableString(String message) {
        String hackTxt;
        // A message that is wholly bracketed, such as "[smile]", gets a trailing space and becomes
        // "[smile] ", so the text runs one character past the last possible span. The message must
        // be non-null, since startsWith is called on it.
        if (message.startsWith("[") && message.endsWith("]")) {
            hackTxt = message + " ";
        } else {
            hackTxt = message;
        }
        SpannableString value = SpannableString.valueOf(hackTxt);
        Matcher localMatcher = EMOTION_URL.matcher(value);
        while (localMatcher.find()) {
            String str2 = localMatcher.group(0);
            int k = localMatcher.start();
            int m = localMatcher.end();
            // Only matches shorter than 8 characters, brackets included, are looked up: "[abcde]"
            // (7) can become an image, while "[abcdef]" (8) stays as text.
            if (m - k < 8) {
                if (MApplication.getInstance().getFaceMap().containsKey(str2)) {
                    // The face map gives a drawable resource id; if it cannot be decoded, the
                    // token stays as plain text.
                    int face = MApplication.getInstance().getFaceMap().get(str2);
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), face);
                    if (bitmap != null) {
                        ImageSpan localImageSpan = new ImageSpan(mContext, bitmap, ImageSpan.ALIGN_BASELINE);
                        // The span covers the token from its opening to its closing bracket, and
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of it.
                        value.setSpan(localImageSpan, k, m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return value;
    }

    /**
     * format the time mills "xxx'"
     */
    private String formatTimeMilles(int timeMilles) {
        // Integer division drops the remainder, so 2500 ms gives "2'" and anything under 1000 ms
        // gives "0'".
        int second = timeMilles / 1000;
        return second + "'";
    }

    /**
     * Holds a row's child views; the avatar, time, text, voice bubble and picture view are looked
     * up when a row is inflated.
     */
    static class ViewHolder {
        ImageView head;
        TextView time;
        TextView msg;
        ImageView imageView;
        PlayBubble playBubble;
        ChatImageViewDemo chatImageView;
    }

}
