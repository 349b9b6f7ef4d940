// Stand-in for the RxBus library (com.eightbitlab:rxbus), which no registry here serves: a small
// working event bus on RxJava 1, with the members the app calls.
package com.eightbitlab.rxbus

import rx.Observable
import rx.Subscription
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

object Bus {
    private val subject = PublishSubject.create<Any>().toSerialized()
    private val subscriptions = HashMap<Any, CompositeSubscription>()

    fun send(event: Any) = subject.onNext(event)

    inline fun <reified T : Any> observe(): Observable<T> = observe(T::class.java)

    fun <T> observe(type: Class<T>): Observable<T> = subject.ofType(type)

    @Synchronized
    fun register(subscriber: Any, subscription: Subscription) {
        subscriptions.getOrPut(subscriber) { CompositeSubscription() }.add(subscription)
    }

    /**
     * Ends every subscription registered for subscriber.
     */
    @Synchronized
    fun unregister(subscriber: Any) {
        subscriptions.remove(subscriber)?.unsubscribe()
    }
}

fun Subscription.registerInBus(subscriber: Any) = Bus.register(subscriber, this)
