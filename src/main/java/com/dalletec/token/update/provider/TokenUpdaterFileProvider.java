package com.dalletec.token.update.provider;

import androidx.core.content.FileProvider;

/**
 * Empty FileProvider subclass; all behaviour comes from FileProvider.
 */
public class TokenUpdaterFileProvider extends FileProvider {
}
