package com.dravadex.pro.bean.social.creator;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * The creators that the social manager lists (GET service-social-manager/creator): each with
 * nickname, photo and self-introduction.
 */
@Keep
public class CreatorModel {
    public List<Creator> rows = new ArrayList<>();

    @Keep
    public static class Creator {
        private String nickName;
        private String photoUri;
        private String selfIntroduction;

        public String getNickName() {
            return nickName;
        }

        public String getPhotoUri() {
            return photoUri;
        }

        public String getSelfIntroduction() {
            return selfIntroduction;
        }
    }
}
