package com.motorola.android.omadm.common.client.engine;

/**
 *
 * This interface abstracts core client operations.
 *
 *
 */
public interface Engine {

    /**
     * after calling this method, engine will be ready to receive trigger.
     */
    void start();

    /**
     * after call this method, engine will stop all task.
     */
    void stop();

    /**
     * it will cause engine stop and restart immediately.
     */
    void restart();

    /**
     * register session listener.
     *
     * @param listener one listener.
     */
    void registerSessionListener(SessionListener listener);

    /**
     * unregister session listener.
     *
     */
    void unregisterSessionListener();

    /**
     * it will set up sub session id from NIA.
     *
     * @param buffer buffer sent to engine
     * @param subId sub id sent to engine
     */
    void triggerNetworkInitiatedSession(byte[] buffer, String subId);

    /**
     * it will set up sub session id from server name.
     *
     * @param profileName server name
     * @param subId sub id sent to engine
     */
    void triggerClientInitiatedSession(String profileName, String subId);

    /**
     * set up config.
     * @param key first argument.
     * @param val second argument.
     */
    void setConfig(String key, String val);

    /**
     * get config.
     * @param uri key of the config.
     * @return the config value.
     */
    String getConfig(String uri);

    void cancelCurrentSession();

}
