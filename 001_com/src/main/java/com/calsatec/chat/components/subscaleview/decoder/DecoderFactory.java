package com.calsatec.chat.components.subscaleview.decoder;

import java.lang.reflect.InvocationTargetException;

/**
 * Provides new instances of a decoder.
 */
public interface DecoderFactory<T> {

    /**
     * Create an instance of a decoder.
     *
     * @return a new decoder instance.
     * @throws IllegalAccessException    if the decoder's constructor is not accessible.
     * @throws InstantiationException    if a new instance cannot be instantiated.
     * @throws NoSuchMethodException     if the decoder does not have a matching constructor.
     * @throws InvocationTargetException if an error occurs during instantiation.
     */
    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
