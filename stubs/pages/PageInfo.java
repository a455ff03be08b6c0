/*
 * Stand-in for the page information type of the RadaeePDF reader kit (here under pages.*), a commercial PDF
 * renderer that no registry serves. Only named by the reader's listener; it carries nothing.
 */
package pages;

public class PageInfo {
}
