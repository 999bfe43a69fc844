package bean;

/**
 * Posted on the EventBus after the user's profile changed: the avatar, the nickname, or neither
 * (a plain refresh).
 */
public class ProfileUpdateEvent {
    public final boolean avatarChanged;
    public final boolean nicknameChanged;

    public ProfileUpdateEvent(boolean avatarChanged, boolean nicknameChanged) {
        this.avatarChanged = avatarChanged;
        this.nicknameChanged = nicknameChanged;
    }

    public boolean isAvatarChanged() {
        return avatarChanged;
    }

    public boolean isNicknameChanged() {
        return nicknameChanged;
    }
}
