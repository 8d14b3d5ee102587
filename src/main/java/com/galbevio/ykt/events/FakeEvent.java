package com.galbevio.ykt.events;

/**
 * Class used to be used to fake EventBus.
 */
public class FakeEvent {
}
