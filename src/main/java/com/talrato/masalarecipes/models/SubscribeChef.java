/*
 * Pairs one User with one Chef as an ActiveAndroid model. Neither field has @Column, so
 * ActiveAndroid stores neither field. The no-argument constructor lets ActiveAndroid create
 * instances.
 */
package com.talrato.masalarecipes.models;

import com.activeandroid.Model;

/**
 * Mapper class between subscribe chef, user and chef
 */
public class SubscribeChef extends Model{

    private User user;
    private Chef chef;

    public SubscribeChef() {
    }

    public SubscribeChef(User user, Chef chef) {
        this.user = user;
        this.chef = chef;
    }

    public User getUser() {
        return user;
    }

    public Chef getChef() {
        return chef;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setChef(Chef chef) {
        this.chef = chef;
    }
}
