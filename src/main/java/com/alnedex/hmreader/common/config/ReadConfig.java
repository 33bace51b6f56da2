package com.alnedex.hmreader.common.config;

/**
 * The name that the reader screen reads its settings under: ReaderConfig's.
 */
public class ReadConfig extends ReaderConfig {
}
