/*
 * Plays a voice message through one MediaPlayer shared by every bubble, kept in static fields
 * together with the playing bubble, URL and list position. A tap on the playing bubble stops it; a
 * tap on any other calls startPlay, which first stops and releases the current player, then
 * prepares a new one asynchronously. Each player callback first checks that its player is still
 * the current one, so a superseded player's late events are ignored. releasePlayer clears all
 * shared state and hands back the bubble to notify, and bubbleListener turns each event into the
 * icon blinking or stopping.
 */
package cn.zenbebex.android.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenbebex.android.R;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;

/**
 * 语音气泡: plays the voice message at its audio URL with MediaPlayer when tapped, and stops it on
 * a second tap. One voice message plays at a time: starting one stops the other. The bubble
 * reports each state through BubbleListener, and its own listener blinks the speaker icon while
 * playing. The row position given with the URL lets a newly bound bubble of the playing row take
 * over the playing state.
 */
public class PlayBubble extends LinearLayout {

    /**
     * These four static fields describe the one message playing; null and -1 mean nothing is
     * playing, and releasePlayer resets them together.
     */
    private static MediaPlayer sPlayer;
    private static PlayBubble sPlayingBubble;
    private static String sPlayingUrl;
    private static int sPlayingPosition = -1;

    private ImageView icon;
    private String audioUrl;
    private int position = -1;

    private final BubbleListener bubbleListener = new BubbleListener() {

        @Override
        public void playStart(PlayBubble bubble) {
            bubble.showPlaying(true);
        }

        @Override
        public void playStoped(PlayBubble bubble) {
            bubble.showPlaying(false);
        }

        @Override
        public void playCompletion(PlayBubble bubble) {
            bubble.showPlaying(false);
        }

        @Override
        public void playFail(PlayBubble bubble) {
            bubble.showPlaying(false);
            T.showShort(bubble.getContext(), "语音播放失败");
        }
    };

    public PlayBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        setMinimumWidth(Util.dpToPx(getResources(), 80));
        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setLeft(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(audioUrl)) {
                    return;
                }
                // Comparing with the shared playing bubble makes a tap on the same bubble act as a
                // play/stop toggle.
                if (sPlayingBubble == PlayBubble.this) {
                    stopPlay();
                } else {
                    startPlay();
                }
            }
        });
    }

    /**
     * true: the incoming (left) bubble, false: the own (right) bubble.
     */
    public void setLeft(boolean left) {
        if (left) {
            setBackgroundResource(R.drawable.selector_msg_text_bubble_other);
            setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            setBackgroundResource(R.drawable.selector_msg_text_bubble_me);
            setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    public void setAudioUrl(String url, int position) {
        this.audioUrl = url;
        this.position = position;
        // A recycled list row is rebound with a URL and position, and the match needs both: if
        // position 5 is playing and this bubble is bound to position 5 with the same URL, it takes
        // over and the previous bubble stops blinking, while the same URL at another position does
        // not.
        if (sPlayer != null && position == sPlayingPosition && url != null && url.equals(sPlayingUrl)) {
            // This row's message is the one playing: this bubble now shows it.
            if (sPlayingBubble != null && sPlayingBubble != this) {
                sPlayingBubble.showPlaying(false);
            }
            sPlayingBubble = this;
            showPlaying(true);
        } else {
            // A recycled bubble that showed the playing row gives up that role, so later callbacks
            // do not blink a bubble now showing another message; the player itself keeps going.
            if (sPlayingBubble == this) {
                sPlayingBubble = null;
            }
            showPlaying(false);
        }
    }

    private void startPlay() {
        // Stopping first keeps one player at a time and sends playStoped to the bubble that was
        // playing.
        stopPlay();
        final MediaPlayer player = new MediaPlayer();
        // Shared state is set before prepareAsync so the callbacks below can recognise this player
        // as the current one.
        sPlayer = player;
        sPlayingBubble = this;
        sPlayingUrl = audioUrl;
        sPlayingPosition = position;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A player that is no longer sPlayer has been superseded by stopPlay or a newer
                // startPlay; its callback is dropped.
                if (mp != sPlayer) {
                    return;
                }
                mp.start();
                // sPlayingBubble may have been cleared by setAudioUrl rebinding the row; the sound
                // still starts but no bubble blinks.
                if (sPlayingBubble != null) {
                    sPlayingBubble.bubbleListener.playStart(sPlayingBubble);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != sPlayer) {
                    return;
                }
                PlayBubble bubble = releasePlayer();
                if (bubble != null) {
                    bubble.bubbleListener.playCompletion(bubble);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                L.e("PlayBubble", "play error " + what + "," + extra + " " + sPlayingUrl);
                if (mp == sPlayer) {
                    PlayBubble bubble = releasePlayer();
                    if (bubble != null) {
                        bubble.bubbleListener.playFail(bubble);
                    }
                }
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(audioUrl);
            player.prepareAsync();
        } catch (Exception e) {
            L.e("PlayBubble", "play error " + e + " " + audioUrl);
            // setDataSource or prepareAsync failing here releases the player at once and reports
            // failure to the bubble just set as playing.
            PlayBubble bubble = releasePlayer();
            if (bubble != null) {
                bubble.bubbleListener.playFail(bubble);
            }
        }
    }

    /**
     * Stops whatever voice message is playing and reports it stopped to its bubble.
     */
    private static void stopPlay() {
        if (sPlayer == null) {
            return;
        }
        try {
            if (sPlayer.isPlaying()) {
                sPlayer.stop();
            }
        } catch (IllegalStateException e) {
            // not prepared yet
        }
        PlayBubble bubble = releasePlayer();
        if (bubble != null) {
            bubble.bubbleListener.playStoped(bubble);
        }
    }

    /**
     * Releases the player and clears the playing state; returns the bubble that showed it.
     */
    private static PlayBubble releasePlayer() {
        // The bubble is read before the fields are cleared so the caller can still notify it.
        PlayBubble bubble = sPlayingBubble;
        if (sPlayer != null) {
            sPlayer.release();
        }
        sPlayer = null;
        sPlayingBubble = null;
        sPlayingUrl = null;
        sPlayingPosition = -1;
        return bubble;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window stops playback when this bubble was showing it, or when no bubble is
        // showing a player that is still running.
        if (sPlayer != null && (sPlayingBubble == this || sPlayingBubble == null)) {
            stopPlay();
        }
    }

    private void showPlaying(boolean playing) {
        if (playing) {
            // Fades the icon between full and 30% opacity every 500 ms, reversing without end
            // until clearAnimation.
            AlphaAnimation blink = new AlphaAnimation(1.0f, 0.3f);
            blink.setDuration(500);
            blink.setRepeatCount(Animation.INFINITE);
            blink.setRepeatMode(Animation.REVERSE);
            icon.startAnimation(blink);
        } else {
            icon.clearAnimation();
        }
    }
}
