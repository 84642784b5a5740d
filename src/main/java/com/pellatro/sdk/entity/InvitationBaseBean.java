package com.pellatro.sdk.entity;

/**
 * An invitation request; its subclass says which one (code, bind or detail), and so which
 * request InvitationHandler sends and which invitation callback answers.
 */
public abstract class InvitationBaseBean {
}
