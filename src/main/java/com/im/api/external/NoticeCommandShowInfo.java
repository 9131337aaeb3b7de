/*
 * Empty public class in the external API package, with no members.
 */
package com.im.api.external;

public class NoticeCommandShowInfo {
}
