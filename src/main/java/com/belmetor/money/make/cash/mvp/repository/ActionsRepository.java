/*
 * Source of the actions a presenter shows, returned as a list.
 */
package com.belmetor.money.make.cash.mvp.repository;

import com.belmetor.money.make.cash.domain.Action;

import java.util.List;

public interface ActionsRepository {
    List<Action> getActions();
}
