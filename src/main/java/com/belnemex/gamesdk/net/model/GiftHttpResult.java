/*
 * Models the gift-pack list reply: a status code, a message and a list of gift entries. Each entry
 * can be passed between Android components as a Parcelable. Only an entry's claimed flag and code
 * can change after parsing, so an entry can be updated in place, for example once a gift has been
 * claimed.
 */
package com.belnemex.gamesdk.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GiftHttpResult {

    private int ret;
    private String msg;
    private List<DataBean> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One gift entry; its remaining count is kept as text, not as a number.
     */
    public static class DataBean implements Parcelable {
        private int id;
        private int game_id;
        private String name;
        /** 剩余数量 */
        private String num;
        private String e_date;
        private String content;
        private String usage;
        /** 1 已领取 */
        private int had;
        private String code;

        public DataBean() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them: int, int, five strings,
         * int, string. Changing one side without the other shifts every later field.
         */
        protected DataBean(Parcel in) {
            id = in.readInt();
            game_id = in.readInt();
            name = in.readString();
            num = in.readString();
            e_date = in.readString();
            content = in.readString();
            usage = in.readString();
            had = in.readInt();
            code = in.readString();
        }

        /**
         * Lets Android rebuild entries from a Parcel through the constructor above, either singly
         * or as arrays.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(game_id);
            dest.writeString(name);
            dest.writeString(num);
            dest.writeString(e_date);
            dest.writeString(content);
            dest.writeString(usage);
            dest.writeInt(had);
            dest.writeString(code);
        }

        public int getId() {
            return id;
        }

        public int getGame_id() {
            return game_id;
        }

        public String getName() {
            return name;
        }

        public String getNum() {
            return num;
        }

        public String getE_date() {
            return e_date;
        }

        public String getContent() {
            return content;
        }

        public String getUsage() {
            return usage;
        }

        public int getHad() {
            return had;
        }

        public void setHad(int had) {
            this.had = had;
        }

        public String getCode() {
            return code;
        }

        /**
         * Both setters change the entry in place after parsing, so a claim and its code can be
         * recorded without fetching the list again.
         */
        public void setCode(String code) {
            this.code = code;
        }
    }
}
