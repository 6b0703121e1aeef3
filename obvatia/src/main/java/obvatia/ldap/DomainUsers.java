package obvatia.ldap;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

/**
 * Looks the domain users up with the context and settings that LDAPInfo holds.
 */
public class DomainUsers {

    /**
     * @throws NameNotFoundException when no entry under the domain has that RDN value
     */
    public void verifyDomainUser(String name) throws NamingException, LDAPException {
        // Only whether an entry exists matters here; the result is dropped.
        findByRdn(LDAPInfo.getInstance().getLdapSettings().getDomain(), name);
    }

    /**
     * @return the attribute's value in the first entry the filter finds
     */
    public Object getObjectFromLDAP(String domain, String attribute, String filter) throws NamingException, LDAPException {
        // The filter goes in with no arguments, so it is used exactly as written.
        return search(domain, filter, new Object[0], attribute).getAttributes().get(attribute).get();
    }

    /**
     * @return the DN of the entry with that RDN value
     */
    public Object getFqDomainName(String domain, String name) throws NamingException, LDAPException {
        return findByRdn(domain, name).getNameInNamespace();
    }

    private SearchResult findByRdn(String domain, String name) throws NamingException, LDAPException {
        // The name is passed as filter argument {0}, so JNDI escapes it and characters such as *
        // or ) in it can't change the filter.
        return search(domain, "(" + LDAPInfo.getInstance().getLdapSettings().getRdnAttribute() + "={0})",
                new Object[] { name });
    }

    /**
     * With no attributes given, the returning list is empty and entries come back with their names
     * only.
     */
    private SearchResult search(String domain, String filter, Object[] filterArgs, String... attributes)
            throws NamingException, LDAPException {
        LdapContext context = LDAPInfo.getInstance().getLdapContext();
        if (context == null) {
            throw new LDAPException("No bound LDAP context");
        }
        SearchControls controls = new SearchControls();
        // Users may sit anywhere below the domain, not only directly under it.
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(attributes);
        try {
            NamingEnumeration<SearchResult> results = context.search(domain, filter, filterArgs, controls);
            // Only the first match is used; any others are ignored.
            if (results.hasMore()) {
                SearchResult first = results.next();
                // an open enumeration keeps the context's connection from closing
                results.close();
                return first;
            }
        } catch (NameNotFoundException e) {
            throw e;
        } catch (NamingException e) {
            // a failure of the directory itself, e.g. a closed connection, whichever exception JNDI uses
            throw new LDAPException("The LDAP server can't be reached", e);
        }
        // No match is reported like a missing base, so callers treat both as an unknown user.
        throw new NameNotFoundException("No entry under " + domain + " matches " + filter);
    }
}
