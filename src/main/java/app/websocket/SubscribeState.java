/*
 * Authentication bookkeeping shared by SubscribeCenter and SocketManager: the user and token last
 * sent, whether auth passed, and the attempt in progress.
 */
package app.websocket;

public class SubscribeState {
    public int userId; // 由登录用户产生
    public boolean authenticated; // 是否鉴权通过
    public boolean authenticating; // 是否正在鉴权
    public long authTime; // 最后一次尝试鉴权的时间
    public int requestId; // 最后一次尝试鉴权的请求ID
    public String token;
    public SubscribeState(){
        userId = 0;
        authenticated = false;
        authenticating = false;
        authTime = 0L;
        requestId = 0;
        token = "";
    }
}
