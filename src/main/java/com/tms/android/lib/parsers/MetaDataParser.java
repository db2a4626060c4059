/*
 * Turns a <metadata> response into one RowMetaData. The root's attributes become its values, and
 * repeated <deny> and <imagingTable> elements are gathered into lists. The users, driver, payee,
 * customer and company sections are each passed to their own parser, which reads the whole xml
 * string again; the first result, or the whole list for companies, is stored as a child row. Every
 * listener shares the rows and lists created in parseDataSet, so all of them are set before
 * Xml.parse runs.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowCompany;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.RowPayee;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The MetaDataParser class implements SAX parsing for the
 * <metadata> XML response.
 */
public class MetaDataParser {

	private RootElement mRootElement;
	private Element mElement;
	
	/**
	 * Starts a parser for the metadata response.
	 */
	public MetaDataParser() {
		mRootElement = new RootElement("metadata");
		mElement = mRootElement;
    }
	
   /**
     * Parses through the metadata table.
     * @param xml The XML Response to parse.
     * @return
     * 		returns a single RowMetaData object
     */
    public RowMetaData parseDataSet(String xml) {

		final RowMetaData meta = new RowMetaData();
		
		// Content Parsers
		final RootElement rootElement = mRootElement;
		final Element metadataElement = mElement;
		final Element userNode = mRootElement.getChild("users");
		final Element denyNode = mRootElement.getChild("deny");
		// Driver, payee and customer are matched only when they are nested inside <users> under
		// <metadata>.
		final Element driverNode = mRootElement.getChild("users").getChild("driver");
		final Element carrierNode = mRootElement.getChild("users").getChild("payee");
		final Element customerNode = mRootElement.getChild("users").getChild("customer");
		// denyRow and imagingTableRow are reused scratch rows; their end listeners store clones,
		// so the next element's clear() leaves rows already in perms or imagingTables unchanged.
		final TableRow denyRow = new TableRow();
		final List<TableRow> perms = new ArrayList<TableRow>();
		
		final Element imagingTableNode = mRootElement.getChild("imagingTable");
		final TableRow imagingTableRow = new TableRow();
		final List<TableRow> imagingTables = new ArrayList<TableRow>();

		final Element companyNode = mRootElement.getChild("company");

		// Unlike the other scratch rows, brandingTableRow is stored itself rather than as a clone,
		// and it is cleared only when <metadata> starts.
		final TableRow brandingTableRow = new TableRow(); 
		final Element brandingNode = mRootElement.getChild("mobile_branding"); 
		
		
		// Container parsers
		metadataElement.setStartElementListener(
    		new StartElementListener() {
    			public void start(Attributes at) {
    				// Clear the branding TableRow
    				brandingTableRow.clear();
    				// Load the RowMetaData with its attribute values
    				for(int i=0; i<at.getLength(); i++) {
    					meta.put(at.getQName(i), at.getValue(i));
    				}
    			}
    		});
		
		userNode.setEndElementListener(
    		new EndElementListener(){
    			public void end() {
    				// UserParser reads the whole xml again in METADATA mode; only the first user
    				// is kept, as currentUser, and an empty result stores nothing.
    				UserParser uParser = new UserParser(UserParser.METADATA);
    				List<RowUsers> users = uParser.parseDataSet(xml);
    				if(users.size() > 0) { meta.getChildRows().put("currentUser", users.get(0)); }
    			}
    		});
		
		companyNode.setEndElementListener(
    		new EndElementListener(){
    			public void end() {
    				CompanyParser parser = new CompanyParser();
    				List<RowCompany> companies = parser.parseDataSet(xml);
    				// The full company list is stored, and the key is absent when none were found.
    				if(companies.size() > 0) { meta.getChildRows().put("companies", companies); }
    			}
    		});
		
		denyNode.setStartElementListener(
    		new StartElementListener() {
    			public void start(Attributes at) {
    				denyRow.clear();
    				for(int i=0; i<at.getLength(); i++) {
    					denyRow.put(at.getQName(i), at.getValue(i));
    				}
    			}
    		});
		
		denyNode.setEndElementListener(
    		new EndElementListener(){
    			public void end() {
    				// Each <deny> yields one permission row, in document order; duplicates are
    				// kept.
    				perms.add((TableRow) denyRow.clone());
    			}
    		});
		
		imagingTableNode.setStartElementListener(
    		new StartElementListener() {
    			public void start(Attributes at) {
    				imagingTableRow.clear();
    				for(int i=0; i<at.getLength(); i++) {
    					imagingTableRow.put(at.getQName(i), at.getValue(i));
    				}
    			}
    		});
		imagingTableNode.setEndElementListener(
    		new EndElementListener(){
    			public void end() {
    				imagingTables.add((TableRow) imagingTableRow.clone ());
    			}
    		});
		
		// These three listeners fire on start, so each nested parser re-reads the whole document
		// while the outer parse is still inside the element; as with users, only the first result
		// is kept.
		driverNode.setStartElementListener(
    		new StartElementListener() {
    			public void start(Attributes at) {
    				DriverParser parser = new DriverParser(DriverParser.METADATA);
    				List<RowDriver> drivers = parser.parseDataSet(xml);
    				if(drivers.size() > 0) { meta.getChildRows().put("driver", drivers.get(0)); }
    			}
    		});
		
		carrierNode.setStartElementListener(
    		new StartElementListener() {
    			public void start(Attributes at) {
    				PayeeParser parser = new PayeeParser(PayeeParser.METADATA);
    				List<RowPayee> payees = parser.parseDataSet(xml);
    				if(payees.size() > 0) { meta.getChildRows().put("payee", payees.get(0)); }
    			}
    		});
		
		customerNode.setStartElementListener(
    		new StartElementListener() {
    			public void start(Attributes at) {
    				CustomerParser parser = new CustomerParser(CustomerParser.METADATA);
    				List<RowCustomer> customers = parser.parseDataSet(xml);
    				if(customers.size() > 0) {
    					meta.getChildRows().put("customer", customers.get(0));
    				}
    			}
    		});

    		brandingNode.setStartElementListener(
    				new StartElementListener() {
    					public void start(Attributes at) {
    						// Load the TableRow with its attribute values
    						for(int i=0; i<at.getLength(); i++) {
    							brandingTableRow.put(at.getQName(i), at.getValue(i));
    						}
    					}
    				});
    			// Branding is attached only if at least one attribute was read, so an
    			// attribute-less <mobile_branding> leaves the key absent.
    			brandingNode.setEndElementListener(
    					new EndElementListener(){
    						public void end() {
    							// Once we have the branding data parsed, store it in the meta data 
    							if(brandingTableRow.getValues().size() > 0) {
    								meta.getChildRows().put("branding", brandingTableRow); 
    							}
    						}
    					});

		
		metadataElement.setEndElementListener(
    		new EndElementListener(){
    			public void end() {
    				// perms and imagingTables are attached only when </metadata> closes, so they
    				// are present, possibly empty, after a full parse but missing if parsing
    				// failed first.
    				meta.getChildRows().put("perms", perms);
    				meta.getChildRows().put("imagingTables", imagingTables);
    			}
    		});
		
		
		try {
			// Parse the XML document
            Xml.parse(xml, rootElement.getContentHandler());
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        // meta is returned even after an exception, holding whatever the listeners had stored by
        // then.
        return meta;
	}

}
