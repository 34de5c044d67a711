/*
 * Guice module that maps each manager interface in com.bribelix.managers to its implementation
 * class, so a field injected by the interface type receives that implementation. All eleven
 * bindings are eager singletons. The injector builds one instance of each when it is created, and
 * every injection point for an interface shares that one instance and its state.
 */
package com.bribelix;

import com.bribelix.managers.DialogManager;
import com.bribelix.managers.DialogManagerImpl;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.GameManagerImpl;
import com.bribelix.managers.LifeCycleManager;
import com.bribelix.managers.LifeCycleManagerImpl;
import com.bribelix.managers.LogManager;
import com.bribelix.managers.LogManagerImpl;
import com.bribelix.managers.PlayServiceManager;
import com.bribelix.managers.PlayServiceManagerImpl;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.managers.PreferenceManagerImpl;
import com.bribelix.managers.RetroManager;
import com.bribelix.managers.RetroManagerImpl;
import com.bribelix.managers.SoundManager;
import com.bribelix.managers.SoundManagerImpl;
import com.bribelix.managers.TimerManager;
import com.bribelix.managers.TimerManagerImpl;
import com.bribelix.managers.TrackerManager;
import com.bribelix.managers.TrackerManagerImpl;
import com.bribelix.managers.UserManager;
import com.bribelix.managers.UserManagerImpl;
import com.google.inject.AbstractModule;

public class BindingModule extends AbstractModule {

    @Override
    protected void configure() {

        // Because the bindings are eager, a constructor that throws fails at injector creation
        // rather than at first use. Adding a manager takes one more line like these.
        bind(DialogManager.class).to(DialogManagerImpl.class).asEagerSingleton();
        bind(GameManager.class).to(GameManagerImpl.class).asEagerSingleton();
        bind(LifeCycleManager.class).to(LifeCycleManagerImpl.class).asEagerSingleton();
        bind(LogManager.class).to(LogManagerImpl.class).asEagerSingleton();
        bind(PreferenceManager.class).to(PreferenceManagerImpl.class).asEagerSingleton();
        bind(PlayServiceManager.class).to(PlayServiceManagerImpl.class).asEagerSingleton();
        bind(RetroManager.class).to(RetroManagerImpl.class).asEagerSingleton();
        bind(SoundManager.class).to(SoundManagerImpl.class).asEagerSingleton();
        bind(TimerManager.class).to(TimerManagerImpl.class).asEagerSingleton();
        bind(TrackerManager.class).to(TrackerManagerImpl.class).asEagerSingleton();
        bind(UserManager.class).to(UserManagerImpl.class).asEagerSingleton();
    }
}
