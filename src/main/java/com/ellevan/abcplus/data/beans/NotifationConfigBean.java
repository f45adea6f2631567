/*
 * Serializable set of eight boolean flags, each false until set. Every flag has both a getX and an
 * isX accessor that return the same field, next to one setter. Code or serializers that follow
 * either naming style therefore read the same value.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * Which new-message alerts the user turned on.
 */
public class NotifationConfigBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These are primitive booleans, so a value that was never set reads as false and never as
     * null.
     */
    private boolean reward;
    private boolean comment;
    private boolean answer;
    private boolean adoption;
    /**
     * Underscored field names keep their underscores in the accessor names, as in
     * isMall_selling_commodity and setSelling_knowledge, so accessor-derived property names match
     * the fields.
     */
    private boolean mall_selling_commodity;
    private boolean selling_knowledge;
    private boolean chat;
    /**
     * Nothing in this class links sound to the other flags, so switching them all off leaves sound
     * as it was set.
     */
    private boolean sound;

    public NotifationConfigBean() {
    }

    public boolean getReward() {
        return reward;
    }

    public boolean isReward() {
        return reward;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public boolean getComment() {
        return comment;
    }

    public boolean isComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public boolean getAnswer() {
        return answer;
    }

    public boolean isAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    public boolean getAdoption() {
        return adoption;
    }

    public boolean isAdoption() {
        return adoption;
    }

    public void setAdoption(boolean adoption) {
        this.adoption = adoption;
    }

    public boolean getMall_selling_commodity() {
        return mall_selling_commodity;
    }

    public boolean isMall_selling_commodity() {
        return mall_selling_commodity;
    }

    public void setMall_selling_commodity(boolean mall_selling_commodity) {
        this.mall_selling_commodity = mall_selling_commodity;
    }

    public boolean getSelling_knowledge() {
        return selling_knowledge;
    }

    public boolean isSelling_knowledge() {
        return selling_knowledge;
    }

    public void setSelling_knowledge(boolean selling_knowledge) {
        this.selling_knowledge = selling_knowledge;
    }

    public boolean getChat() {
        return chat;
    }

    public boolean isChat() {
        return chat;
    }

    public void setChat(boolean chat) {
        this.chat = chat;
    }

    public boolean getSound() {
        return sound;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }
}
