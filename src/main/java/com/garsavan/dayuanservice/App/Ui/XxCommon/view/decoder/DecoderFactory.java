package com.garsavan.dayuanservice.App.Ui.XxCommon.view.decoder;

/**
 * Factory that creates decoder instances.
 *
 */
public interface DecoderFactory<T> {

    /**
     * Create a new instance of the decoder class.
     * @return a new instance of the decoder.
     * @throws IllegalAccessException if the class or its nullary constructor is not accessible.
     * @throws InstantiationException if the class is an abstract class.
     */
    T make() throws IllegalAccessException, InstantiationException;

}
