/*
 * Checks that JsonParser turns a folder-listing reply into a CloudFile with paging, permissions
 * and typed children, and that the three licence replies fill separate result fields. setUp must
 * run first, because the home name it stores in AppPrefs is what the parser compares parent and
 * child uris against. Each test feeds a literal JSON string and reads back getters or public
 * fields, so no server is involved.
 */
package com.pelsavio.safesync.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Before
    public void setUp() {
        // AppPrefs gets the Robolectric application before any value is stored in it.
        AppPrefs.init(RuntimeEnvironment.getApplication());
        // The reply's parent "/api/v1/:home" equals this name, and so does child n3's uri; both
        // are rewritten, as the assertions show.
        AppPrefs.setHomeName("/api/v1/:home");
    }

    @Test
    public void folderListingGivesPagingFoldersFilesAndChildUris() throws Exception {
        // Counts arrive in mixed JSON types: items is the string "3" while page and pages are
        // numbers, and container is "1" for Trip but the number 1 for Home. The assertions expect
        // all of them to be read the same way.
        CloudFile dir = JsonParser.parseFile("{\"name\":\"Photos\",\"uri\":\"/api/v1/:home:rootfolder/Photos/\","
                + "\"parent\":\"/api/v1/:home\",\"isPairedFolder\":0,\"items\":\"3\",\"page\":2,\"pages\":3,"
                + "\"actions\":[{\"id\":\"newFolder\"}],\"node\":["
                + "{\"id\":\"n1\",\"name\":\"Trip\",\"uri\":\"/api/v1/:home:rootfolder/Photos/Trip/\",\"container\":\"1\",\"icon\":\"folder\"},"
                + "{\"id\":\"n2\",\"name\":\"a b.jpg\",\"uri\":\"a%20b.jpg\",\"container\":\"0\",\"icon\":\"image\","
                + "\"displaySize\":\"1.2 MB\",\"overlays\":[\"shared\"],\"actions\":[{\"id\":\"download\"},{\"id\":\"rename\"}]},"
                + "{\"id\":\"n3\",\"name\":\"Home\",\"uri\":\"/api/v1/:home\",\"container\":1}]}");

        assertEquals(2, dir.getPage());
        assertEquals(3, dir.getPages());
        assertEquals(3, dir.getItemCount());
        // the home folder as parent is shown as the root folder view
        assertEquals("/api/v1/:home:rootfolder", dir.getParent());
        // The listing's own actions hold the id newFolder, which is what grants folder creation
        // here.
        assertTrue(dir.canCreateFolder());
        assertEquals(3, dir.getChildren().size());

        FileInfo2 folder = (FileInfo2) dir.getChildren().get(0);
        assertTrue(folder.isFolder());
        // An absolute child uri is kept as given.
        assertEquals("/api/v1/:home:rootfolder/Photos/Trip/", folder.getUri());

        FileInfo2 file = (FileInfo2) dir.getChildren().get(1);
        assertFalse(file.isFolder());
        assertEquals("a b.jpg", file.getName());
        assertEquals("1.2 MB", file.getDisplaySize());
        // a relative uri is resolved against the folder's uri
        assertEquals("/api/v1/:home:rootfolder/Photos/a%20b.jpg", file.getUri());
        // The flags come from the node's icon, overlays and action ids; download and rename are
        // listed but no erase action is, so canErase is false.
        assertTrue(file.isImage());
        assertTrue(file.isShared());
        assertTrue(file.canDownload());
        assertTrue(file.canRename());
        assertFalse(file.canErase());

        FileInfo2 home = (FileInfo2) dir.getChildren().get(2);
        assertTrue(home.isFolder());
        // A child whose uri is the home name itself gets the :pairfolders uri, unlike the parent,
        // which maps to :rootfolder.
        assertEquals("/api/v1/:home:pairfolders", home.getUri());
    }

    @Test
    public void licenceRepliesKeepTheirFieldsApart() throws Exception {
        // ReturnCode is the number 0 here and is read into the int code; the expiry date and
        // service id come from the nested Response object.
        RegisterResponse reg = JsonParser.parseRegisterWithAccount("{\"RegisterWithExistAccountResponse\":{\"ReturnCode\":0,"
                + "\"Response\":{\"LicenseStatus\":\"1\",\"BizType\":\"B\",\"ExpireDate\":\"2030-01-01\",\"ServiceID\":\"7079\"}}}");
        assertEquals(0, reg.code);
        assertEquals("2030-01-01", reg.expireDate);
        assertEquals("7079", reg.serviceId);

        // Here ReturnCode is the string "0" and stays a string, while LicenseStatus lands in
        // resultMessage, so code and status are never mixed.
        AuthResult set = JsonParser.parseSetLicense("{\"SetLicenseResponse\":{\"ReturnCode\":\"0\",\"Response\":"
                + "{\"LicenseStatus\":\"95000513\",\"BizType\":\"B\",\"ServiceID\":\"7079\",\"ExpireDate\":\"x\",\"SUB\":\"s\"}}}");
        assertEquals("0", set.resultCode);
        assertEquals("95000513", set.resultMessage);

        // A reply with no Response object still yields the return code, and resultMessage stays
        // null.
        GetLicenseResponse refused = JsonParser.parseGetLicense("{\"GetLicenseResponse\":{\"ReturnCode\":\"95000515\"}}");
        assertEquals("95000515", refused.resultCode);
        assertEquals(null, refused.resultMessage);
    }
}
