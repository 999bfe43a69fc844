package socket;

import app.rpc.TypedMessage;
import app.websocket.MessageListener;
import app.websocket.SocketManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the socket's heartbeat (type 112, the ping round trip in ms) and connection state (type
 * 100). When the connection turns poor, a round trip over POOR_PING_MILLIS or a drop, it posts one
 * SocketQualityEvent; it posts again only after the connection has been good in between.
 */
public class SocketQualityMonitor implements MessageListener {
    public static final long POOR_PING_MILLIS = 2000;

    private static SocketQualityMonitor instance;

    private boolean poor;

    public static synchronized SocketQualityMonitor getInstance() {
        if (instance == null) {
            instance = new SocketQualityMonitor();
        }
        return instance;
    }

    public void init() {
        SocketManager.getInstance().getDispatcher().registerListener(this, "SocketQualityMonitor", new int[]{100, 112});
    }

    @Override
    public void onMessage(TypedMessage<?> message) {
        if (message.type == 112) {
            updateQuality(message.getLong() > POOR_PING_MILLIS);
        } else if (message.type == 100) {
            updateQuality(!message.getBoolean());
        }
    }

    private void updateQuality(boolean isPoor) {
        if (isPoor && !poor) {
            EventBus.getDefault().post(new SocketQualityEvent());
        }
        poor = isPoor;
    }
}
