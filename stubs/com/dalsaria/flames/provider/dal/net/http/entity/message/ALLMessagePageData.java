// Stand-in for the Dalsaria message service (flames): one page of messages. There is no message
// service here, so a page is always empty.
package com.dalsaria.flames.provider.dal.net.http.entity.message;

public class ALLMessagePageData {
}
