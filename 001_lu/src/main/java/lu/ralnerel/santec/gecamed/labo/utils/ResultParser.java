package lu.ralnerel.santec.gecamed.labo.utils;

/**
 * Parser of laboratory results. Only its class is used so far: the renderer loads the labo
 * resources (mappings and stylesheets) through it.
 */
public class ResultParser
{
}
