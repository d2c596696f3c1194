/*
 * Applies a user id to the owner of a UserStateHandler, stores it, or does both, depending on the
 * settings and the runtime mode.
 */
package com.apptimize;

class EnrollUserTask extends Task {
    static final String USER_TAG;

    final String userId;
    final UserStateHandler outer;

    static {
        // Decode the XOR-obfuscated string.
        String obj = "".intern();
        char[] ch_ = obj.toCharArray();
        int len_= ch_.length;
        for (int i_= 0; len_> i_; i_++) {
            ch_[i_] ^= (i_% 5 == 0 ? (char) 66 :
                    (i_% 5 == 1 ? (char) 78 :
                            (i_% 5 == 2 ? (char) 85:
                                    (i_% 5 == 3 ? (char) 64 :
                                            (char) 78))));
        }
        obj = new String(ch_).intern();
        USER_TAG = obj;
    }

    EnrollUserTask(UserStateHandler handler, String userId) {
        this.outer = handler;
        this.userId = userId;
    }

    @Override
    public void run() {
        // When enabled, the handler is prepared before the id is applied. With mode 0 the run
        // stops there and the id is not stored.
        if (this.outer.owner.config.getSettings().isEnabled()) {
            UserStateHandler.prepare(this.outer);
            UserStateHandler.applyUserId(this.outer, this.userId);
            if (RuntimeFlags.mode == 0) {
                return;
            }
        }
        // Reached when settings are disabled, or when they are enabled with a nonzero mode; in
        // that second case the id is both applied and stored under USER_TAG.
        this.outer.owner.storage.put(USER_TAG, this.userId);
    }
}
