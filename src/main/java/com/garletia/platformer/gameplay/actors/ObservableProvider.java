package com.garletia.platformer.gameplay.actors;

import java.util.Observable;

// class that implements this must create an internal instance of an observable and return it on command
// so the concrete observable class can stay private to the implementer
public interface ObservableProvider {
	public Observable getObservable();
}
