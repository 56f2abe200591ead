/*
 * Holds an ordered list of list descriptors and defines each descriptor as a Parcelable so it can
 * travel in an Android Parcel. Each ListInfo keeps a local id, a server id and a server random
 * value, a name, a shared flag, a modified stamp and participants as public fields with matching
 * accessors. writeToParcel and the private Parcel constructor form a pair: values are written and
 * read back in one fixed order, and CREATOR uses that constructor to rebuild instances.
 */
package com.ixsavo.shoppinglist.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AllList {

    /**
     * Package-private and returned directly by getListInfos, so callers edit this same list;
     * setListInfos swaps the reference rather than copying the elements.
     */
    ArrayList<ListInfo> listInfos = new ArrayList<>();

    public ArrayList<ListInfo> getListInfos() {
        return listInfos;
    }

    public void setListInfos(ArrayList<ListInfo> listInfos) {
        this.listInfos = listInfos;
    }

    public static class ListInfo implements Parcelable {

        public static final Creator<ListInfo> CREATOR = new Creator<ListInfo>() {
            @Override
            public ListInfo createFromParcel(Parcel in) {
                return new ListInfo(in);
            }

            @Override
            public ListInfo[] newArray(int size) {
                return new ListInfo[size];
            }
        };
        /**
         * The -1 ids and empty strings below stay in place when the no-argument constructor is
         * used.
         */
        public int id = -1;
        public String name = "";
        public String rand_name = "";
        public String server_random = "";
        public int server_id = -1;
        public boolean shared_list = false;
        public String modified = "";
        public String participants = "";

        ///////////////////////////
        //  CONSTRUCTORS         //
        ///////////////////////////

        public ListInfo() {
        }

        /**
         * Assigns every field; the title argument is stored in name.
         */
        public ListInfo(int id, String title, String rand_name, String server_random, int server_id,
                        boolean shared_list, String modified, String participants) {
            this.id = id;
            this.name = title;
            this.rand_name = rand_name;
            this.server_random = server_random;
            this.server_id = server_id;
            this.shared_list = shared_list;
            this.modified = modified;
            this.participants = participants;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them (int, three strings, int,
         * byte, two strings), so reordering either side without the other shifts every later
         * value; the byte counts as true for any non-zero value.
         */
        private ListInfo(Parcel in) {
            id = in.readInt();
            name = in.readString();
            rand_name = in.readString();
            server_random = in.readString();
            server_id = in.readInt();
            shared_list = in.readByte() != 0;
            modified = in.readString();
            participants = in.readString();
        }

        ///////////////////////////
        //  GETTERS & SETTERS    //
        ///////////////////////////

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRand_name() {
            return rand_name;
        }

        public void setRand_name(String rand_name) {
            this.rand_name = rand_name;
        }

        public String getServer_random() {
            return server_random;
        }

        public void setServer_random(String server_random) {
            this.server_random = server_random;
        }

        public int getServer_id() {
            return server_id;
        }

        public void setServer_id(int server_id) {
            this.server_id = server_id;
        }

        public boolean isShared_list() {
            return shared_list;
        }

        public void setShared_list(boolean shared_list) {
            this.shared_list = shared_list;
        }

        public String getModified() {
            return modified;
        }

        public void setModified(String modified) {
            this.modified = modified;
        }

        public String getParticipants() {
            return participants;
        }

        public void setParticipants(String participants) {
            this.participants = participants;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field is a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(rand_name);
            dest.writeString(server_random);
            dest.writeInt(server_id);
            // The boolean is stored as one byte, 1 for true and 0 for false, matching the != 0
            // test when reading.
            dest.writeByte((byte) (shared_list ? 1 : 0));
            dest.writeString(modified);
            dest.writeString(participants);
        }
    }
}
