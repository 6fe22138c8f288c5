/*
 * Reply row data; replySn equal to parentSn marks a top-level reply and state "D" a deleted one.
 */
package com.vellario.android.famy.global;

class SocialReply {

    int postSn;
    int replySn;
    int parentSn;
    String ownerKey;
    String state;
    int usn;
    String name;
    String imgName;
    String imgPath;
    String role;
    String message;
    long regTime;
    /**
     * "WRITE" opens the row's input box in SocialReplyAdapter; empty keeps it closed.
     */
    String replyMode = "";
}
