package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.epg.model.Channel;
import app.epg.model.ChannelGroup;
import app.epg.model.PlaybackState;
import app.epg.model.Program;

import com.player.activity.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import setting.MySettings;

/**
 * 启动命令（README）：在 Robolectric 宿主上启动 PlayerActivity，节目源与EPG指向 127.0.0.1 上的 SourceServer 替身，
 * 打印界面所示：分组与频道、正在播放的频道与地址、今天的节目。
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlayer {
    @Test
    public void start() throws Exception {
        SourceServer server = new SourceServer();
        // 宿主模拟的系统播放器：任何地址即刻开播
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(-1, 0));
        MySettings.get().saveChannelUrl(server.url("/source.txt"));
        MySettings.get().saveEpgLine(server.url("/epg"));
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        for (int i = 0; i < 200 && (activity.epgPanel == null || PlayerActivity.playbackState.getCurrentChannel().epgDays.isEmpty()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (activity.epgPanel == null) {
            System.out.println("节目源未加载");
            return;
        }
        activity.showChannelList();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== 频道列表 ==");
        for (ChannelGroup group : PlayerActivity.playbackState) {
            StringBuilder line = new StringBuilder(group.name + (group.password.isEmpty() ? "" : "（加密）") + "：");
            for (Channel channel : group.channels) {
                line.append(' ').append(channel.number).append('-').append(channel.name);
            }
            System.out.println(line);
        }
        Channel channel = PlayerActivity.playbackState.getCurrentChannel();
        System.out.println("== 正在播放 == " + channel.name + "  " + PlaybackState.playUrl
                + (activity.playerView.prepared ? "（已开播）" : ""));
        System.out.println("== 今天的节目 ==");
        for (Program program : PlayerActivity.playbackState.getCurrentPrograms()) {
            System.out.println(program.startTime + "-" + program.endTime + " " + program.title);
        }
        System.out.println("EPG面板显示：" + activity.epgPanel.isPopupShowing());
        server.stop();
    }
}
