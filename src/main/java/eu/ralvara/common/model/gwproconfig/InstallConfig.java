/*
 * Fixed length limits for installation texts; the class holds only constants.
 */
package eu.ralvara.common.model.gwproconfig;

/**
 * Text limits of the installation data kept on the OBU.
 */
public class InstallConfig {

    public static final int MAX_LEN_EMAIL = 100;
    public static final int MAX_LEN_SHORT_TEXT_GWPRO = 50;
    public static final int MAX_LEN_LONG_TEXT_GWPRO = 250;
}
