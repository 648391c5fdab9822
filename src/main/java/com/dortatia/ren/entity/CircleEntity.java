/*
 * Holds one record: a group of top_ fields with a gender code, photo URL, names and a user id,
 * then media, album, tags and several int and String fields. It also carries a list of Comm
 * entries, each with its own Cuser, and a single user object. Every member is a private field with
 * a getter and setter that store or return it unchanged. Nothing here validates values or ties
 * fields to one another.
 */
package com.dortatia.ren.entity;

import java.util.List;

public class CircleEntity {

    /**
     * The five top_ fields are set one by one; nothing here checks that they describe the same
     * person.
     */
    private int top_gendercode;
    private String top_photourl;
    private String top_name;
    private String top_scname;
    private int top_userid;
    /**
     * Unset int fields read as 0 and unset String or List fields read as null, so an absent value
     * and a real 0 look the same.
     */
    private String media;
    private String t;
    private int id;
    private String c;
    private int mtype;

    private int scope;
    private String album;
    /**
     * tags is stored and returned by reference, so the caller and this object share one list.
     */
    private List<String> tags;
    private int state;
    private int cat;

    private int cc;
    private int pc;
    private String ut;
    private int pid;

    /**
     * Each Comm carries its own Cuser; this list stays null until setComm is called.
     */
    private List<Comm> comm;
    /**
     * The field's type is the inner class user, whose lower-case name matches the field name.
     */
    private user user;

    public int getTop_gendercode() {
        return top_gendercode;
    }

    public void setTop_gendercode(int top_gendercode) {
        this.top_gendercode = top_gendercode;
    }

    public String getTop_photourl() {
        return top_photourl;
    }

    public void setTop_photourl(String top_photourl) {
        this.top_photourl = top_photourl;
    }

    public String getTop_name() {
        return top_name;
    }

    public void setTop_name(String top_name) {
        this.top_name = top_name;
    }

    public String getTop_scname() {
        return top_scname;
    }

    public void setTop_scname(String top_scname) {
        this.top_scname = top_scname;
    }

    public int getTop_userid() {
        return top_userid;
    }

    public void setTop_userid(int top_userid) {
        this.top_userid = top_userid;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getC() {
        return c;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public int getMtype() {
        return mtype;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbum() {
        return album;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int getScope() {
        return scope;
    }

    /**
     * The caller's list is kept as is, not copied, so later changes to it show through getTags.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setCc(int cc) {
        this.cc = cc;
    }

    public int getCc() {
        return cc;
    }

    public void setPc(int pc) {
        this.pc = pc;
    }

    public int getPc() {
        return pc;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    public String getUt() {
        return ut;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    /**
     * comm is stored and returned by reference, like tags.
     */
    public void setComm(List<Comm> comm) {
        this.comm = comm;
    }

    public List<Comm> getComm() {
        return comm;
    }

    public void setUser(user user) {
        this.user = user;
    }

    public user getUser() {
        return user;
    }

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    /**
     * A static nested class, so a Comm can be created without any CircleEntity.
     */
    public static class Comm {

        private int cid;
        private String c;
        private String ctime;
        private Cuser cuser;

        public void setCid(int cid) {
            this.cid = cid;
        }

        public int getCid() {
            return cid;
        }

        public void setC(String c) {
            this.c = c;
        }

        public String getC() {
            return c;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCuser(Cuser cuser) {
            this.cuser = cuser;
        }

        public Cuser getCuser() {
            return cuser;
        }

        /**
         * Cuser has the same five fields as user but is a separate static type, so a value of one
         * cannot be assigned to the other.
         */
        public static class Cuser {

            private String avatar;
            private int id;
            private String name;
            private String rname;
            private int gender;

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getId() {
                return id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }

            public void setRname(String rname) {
                this.rname = rname;
            }

            public String getRname() {
                return rname;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public int getGender() {
                return gender;
            }
        }
    }

    /**
     * user is an inner, non-static class, so each instance holds a hidden reference to a
     * CircleEntity and can only be created through one, as in entity.new user().
     */
    public class user {

        private String avatar;
        private int id;
        private String name;
        private String rname;
        private int gender;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setRname(String rname) {
            this.rname = rname;
        }

        public String getRname() {
            return rname;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getGender() {
            return gender;
        }
    }
}
