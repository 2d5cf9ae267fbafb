/*
 * Class in the crunner log package with no members.
 */
package ctrip.android.crunner.log;

public class Logger
{
}
