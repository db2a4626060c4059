/*
 * Builds RowMovement rows from four response shapes chosen by the query type: a <list> of
 * movements (MOVEMENT_LIST, LOAD_LIST), a single <movement> root (MOVEMENT_DETAIL), or movements
 * under an <orders> root (ORDER_DETAIL). parseDataSet registers SAX listeners that fill shared
 * scratch rows and clone them into result lists as each element closes. Tractors, trailers and
 * orders come from inline attributes in LOAD_LIST, or from separate parsers that re-read the whole
 * xml in MOVEMENT_DETAIL. Stop notes and reference numbers are gathered by further full re-parses
 * keyed by stop id, then matched to stops by stop_id after the main parse and de-duplicated by id.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowPayee;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowTractor;
import com.tms.android.lib.models.RowTrailer;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The MovementParser class implements SAX parsing for the
 * MovementWrapper and Movement XML schemas.
 */

public class MovementParser implements XmlParseable {

	/**
	 * These constants choose the root shape in the constructor and which child listeners
	 * parseDataSet installs; MOVEMENT_LIST and ORDER_DETAIL get only stop, note and
	 * reference-number handling.
	 */
	public static final int MOVEMENT_LIST = 0;
	public static final int MOVEMENT_DETAIL = 1;
	public static final int ORDER_DETAIL = 2;
	public static final int LOAD_LIST = 3;
	
	private int mQueryType;
	private RootElement mRootElement;
	private Element mElement;
	
	/**
	 * Fires up a new MovementParser to fetch movement objects
	 * for either a list view, or a movement detail view.
	 * 
	 * For list view, this only loads top level movement details.
	 * For movement detail view, this also includes children as well.
	 */
	public MovementParser(int queryType) {
		// Kept because parseDataSet branches on the query type again.
		mQueryType = queryType;
		switch(queryType) {
			case MOVEMENT_LIST:
			case LOAD_LIST:
	    		mRootElement = new RootElement("list");
	    		mElement = mRootElement.getChild("movement");
	    		break;
			case MOVEMENT_DETAIL:
	    		mRootElement = new RootElement("movement");
	    		mElement = mRootElement;
	    		break;
			case ORDER_DETAIL:
	    		mRootElement = new RootElement("orders");
	    		// In ORDER_DETAIL only <movement> elements directly under <orders> are matched.
	    		mElement = mRootElement.getChild("movement");
	    		break;
		}
    }
	
   /**
     * Parses the MovementWrapper XML response and loads it into the list of RowMovement objects.
     * The MovementWrapper represents a list of return <movement> containters (list view).
     * Or, the Movement represents a single movement object which will have all children (detail view);
     * 
     * @param xml The XML Response to parse.
     * @return
     * 		returns a list of RowMovement objects
     */
    public List<RowMovement> parseDataSet(String xml) {

    	// movement, stop, tractor, trailer and order are single scratch rows reused for every
    	// element of their kind; each end listener stores a clone, so the next element's clear()
    	// leaves collected rows unchanged.
    	final RowMovement movement = new RowMovement();
    	final List<RowMovement> movements = new ArrayList<RowMovement>();
    	final RowStop stop = new RowStop();
    	final List<RowStop> stops = new ArrayList<RowStop>();
    	// allStops spans every movement in the document and holds the same RowStop instances put
    	// into stops, so notes and numbers attached through it after parsing land on those
    	// instances.
    	final List<RowStop> allStops = new ArrayList<RowStop>();

    	// These two lists are never cleared between movements or stops; they collect results for
    	// the whole document and are split by stop_id only after Xml.parse returns.
    	final List<TableRow> stopNotes = new ArrayList<TableRow>();
    	final List<TableRow> referenceNumbers = new ArrayList<TableRow>();
    	
		// Content Parsers
		final Element movementElement = mElement;
		final Element stopNode = mElement.getChild("stop");
		final Element userNode = mElement.getChild("users");
		final Element driverNode = mElement.getChild("driver");
		final Element tractorNode = mElement.getChild("tractor");
		final RowTractor tractor = new RowTractor();
		final List<RowTractor> tractors = new ArrayList<RowTractor>();
		final Element trailerNode = mElement.getChild("trailer");
		final RowTrailer trailer = new RowTrailer();
		final List<RowTrailer> trailers = new ArrayList<RowTrailer>();
		final Element carrierNode = mElement.getChild("payee");
		final Element orderNode = mElement.getChild("orders");
		final RowOrders order = new RowOrders();
		final List<RowOrders> orders = new ArrayList<RowOrders>();
		
		// Only <reference_number> and <stop_note> elements directly inside a <stop> are matched.
		final Element referenceNumberNode = stopNode.getChild("reference_number"); 
		final Element stopNoteNode = stopNode.getChild("stop_note");
		
		// Container parsers
		movementElement.setStartElementListener(
			new StartElementListener() {
				public void start(Attributes at) {
					// The per-movement lists are reset at start rather than end, so each movement
					// gets only the stops, tractors, trailers and orders nested inside it.
					tractors.clear();
					trailers.clear();
					orders.clear();
					stops.clear();
					movement.clear();
					// Load the Movement with its attribute values
					for(int i=0; i<at.getLength(); i++) {
						movement.put(at.getQName(i), at.getValue(i));
					}
				}
			});
		
		movementElement.setEndElementListener(
			new EndElementListener(){
				public void end() {
					if(mQueryType == LOAD_LIST) {
						// New ArrayLists are stored because the working lists are cleared when the
						// next movement starts; here "tractor" holds a list, whereas
						// MOVEMENT_DETAIL stores a single RowTractor under the same key.
						movement.getChildRows().put("tractor", new ArrayList<RowTractor>(tractors));
						movement.getChildRows().put("trailers", new ArrayList<RowTrailer>(trailers));	
						movement.getChildRows().put("orders", new ArrayList<RowOrders>(orders));
					}
					
					// add the "stops" array object to the RowMovement object
					movement.getChildRows().put("stops", new ArrayList<RowStop>(stops));
					
					// Add this Movement
					movements.add((RowMovement) movement.clone());
				}
			});
		
		stopNode.setStartElementListener(
			new StartElementListener() {
				public void start(Attributes at) {
					// Clear the current RowStop object
					stop.clear();
					// Load the Stop TableRow with its attribute values
					for(int i=0; i<at.getLength(); i++) {
						stop.put(at.getQName(i), at.getValue(i));
					}
				}
			});
		
		stopNode.setEndElementListener(
			new EndElementListener(){
				public void end() {
					// Add this stop node to the array list of stops
					RowStop stopCopy = (RowStop) stop.clone();
					// One clone is shared by both lists, as allStops relies on.
					stops.add(stopCopy);
					allStops.add(stopCopy);
				}
			});
		
		// In LOAD_LIST tractors, trailers and orders are built from their own attributes only; no
		// listeners are set on elements nested inside them.
		if(mQueryType == LOAD_LIST) {
			tractorNode.setStartElementListener(
				new StartElementListener() {
					public void start(Attributes at) {
						tractor.clear();
						for(int i=0; i<at.getLength(); i++) {
							tractor.put(at.getQName(i), at.getValue(i));
						}
					}
				});
	
			tractorNode.setEndElementListener(
				new EndElementListener(){
					public void end() {
						tractors.add((RowTractor) tractor.clone());
					}
				});
			
			trailerNode.setStartElementListener(
				new StartElementListener() {
					public void start(Attributes at) {
						trailer.clear();
						for(int i=0; i<at.getLength(); i++) {
							trailer.put(at.getQName(i), at.getValue(i));
						}
					}
				});
			
			trailerNode.setEndElementListener(
				new EndElementListener(){
					public void end() {
						trailers.add((RowTrailer) trailer.clone());
					}
				});
			
			orderNode.setStartElementListener(
				new StartElementListener() {
					public void start(Attributes at) {
						order.clear();
						for(int i=0; i<at.getLength(); i++) {
							order.put(at.getQName(i), at.getValue(i));
						}
					}
				});
			orderNode.setEndElementListener(
				new EndElementListener(){
					public void end() {
						orders.add((RowOrders) order.clone());
					}
				});
			
			stopNoteNode.setEndElementListener(
				new EndElementListener(){
					public void end() {
						// At </stop_note> the scratch stop still holds the enclosing stop's
						// attributes, so its id selects the notes this pass returns. The listener
						// fires once per note element, so a stop with two notes may get the same
						// notes added twice; findNotesForStopID drops such repeats by id.
						StopNoteParser snParser = new StopNoteParser(StopNoteParser.MOVEMENT_LIST_STOP_NOTES);
						List<TableRow> stopNotesFound = snParser.parseDataSet(xml, stop.getString("id"));
						for(TableRow noteFound: stopNotesFound){
							stopNotes.add(noteFound);
						}
					}
				});

			referenceNumberNode.setEndElementListener(
				new EndElementListener(){
					public void end() {
						ReferenceNumberParser rnParser = new ReferenceNumberParser(ReferenceNumberParser.MOVEMENT_LIST_REFERENCE_NUMBER);
						List<TableRow> referenceNumbersFound = rnParser.parseDataSet(xml, stop.getString("id"));
						for(TableRow numberFound: referenceNumbersFound){
							referenceNumbers.add(numberFound);
						}
					}
				});
		} else {
			// The other modes use the MOVEMENT_* variants of the note and reference-number parsers
			// but collect results the same way.
			stopNoteNode.setEndElementListener(
				new EndElementListener(){
					public void end() {
						StopNoteParser snParser = new StopNoteParser(StopNoteParser.MOVEMENT_STOP_NOTES);
						List<TableRow> stopNotesFound = snParser.parseDataSet(xml, stop.getString("id"));
						for(TableRow noteFound: stopNotesFound){
							stopNotes.add(noteFound);
						}
					}
				});

			referenceNumberNode.setEndElementListener(
				new EndElementListener(){
					public void end() {
						ReferenceNumberParser rnParser = new ReferenceNumberParser(ReferenceNumberParser.MOVEMENT_REFERENCE_NUMBER);
						List<TableRow> referenceNumbersFound = rnParser.parseDataSet(xml, stop.getString("id"));
						for(TableRow numberFound: referenceNumbersFound){
							referenceNumbers.add(numberFound);
						}
					}
				});
		}
		
		// Only MOVEMENT_DETAIL attaches users, drivers, tractor, trailers, carrier and orders.
		// Each listener re-reads the whole xml with the matching parser and sets its key only when
		// something is found; they run before </movement>, so the end listener's clone includes
		// them.
		if(mQueryType == MOVEMENT_DETAIL) {
			userNode.setEndElementListener(
				new EndElementListener(){
					public void end() {
						UserParser uParser = new UserParser(UserParser.MOVEMENT_DETAIL);
						List<RowUsers> users = uParser.parseDataSet(xml);
						if(users.size() > 0) {
							movement.getChildRows().put("users", users);
						}
					}
				});
			
			driverNode.setEndElementListener(
				new EndElementListener() {
					public void end() {
						DriverParser dParser = new DriverParser(DriverParser.MOVEMENT_DETAIL, "driver");
						List<RowDriver> drivers = dParser.parseDataSet(xml);
						if(drivers.size() > 0) {
							movement.getChildRows().put("drivers", drivers);
						}
					}
				});
			
			tractorNode.setEndElementListener(
				new EndElementListener() {
					public void end() {
						TractorParser tParser = new TractorParser(TractorParser.MOVEMENT_DETAIL);
						List<RowTractor> tractor = tParser.parseDataSet(xml);
						if(tractor.size() > 0) {
							// Only the first tractor is kept, as a single row, and carrier below
							// works the same way; users, drivers, trailers and orders store the
							// full list.
							movement.getChildRows().put("tractor", tractor.get(0));
						}
					}
				});
				
			trailerNode.setEndElementListener(
				new EndElementListener() {
					public void end() {
						TrailerParser tParser = new TrailerParser(TrailerParser.MOVEMENT_DETAIL, "trailer");
						List<RowTrailer> trailers = tParser.parseDataSet(xml);
						if(trailers.size() > 0) {
							movement.getChildRows().put("trailers", trailers);
						}
					}
				});
			
			carrierNode.setEndElementListener(
				new EndElementListener() {
					public void end() {
						PayeeParser cParser = new PayeeParser(PayeeParser.MOVEMENT_DETAIL);
						List<RowPayee> carrier = cParser.parseDataSet(xml);
						if(carrier.size() > 0) {
							movement.getChildRows().put("carrier", carrier.get(0));
						}
					}
				});
			
			orderNode.setEndElementListener(
				new EndElementListener() {
					public void end() {
						OrderParser parser = new OrderParser(OrderParser.MOVEMENT_DETAIL);
						List<RowOrders> orders = parser.parseDataSet(xml);
						if(orders.size() > 0) {
							movement.getChildRows().put("orders", orders);
						}
					}
				});
		}
		
		// Exceptions are printed, and movements completed before a failure are still returned with
		// their notes matched below.
		try {
			// Parse the XML document
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
        // Look at our stop nodes and move our notes to the appropriate stop
		for(int i=0; i<allStops.size(); i++) {
			RowStop thisStop = allStops.get(i);
			List<TableRow> foundNotes = this.findNotesForStopID(stopNotes, thisStop.getString("id"));
			if(foundNotes.size() > 0) {
				thisStop.getChildRows().put("stopNotes", foundNotes); 
			}
			List<TableRow> foundNumbers = this.findNumbersForStopID(referenceNumbers, thisStop.getString("id"));
			if(foundNumbers.size() > 0) {
				thisStop.getChildRows().put("referenceNumbers", foundNumbers);
			}
		}

        return movements;
	}
    
    /**
     * A linear scan keeps clones of rows whose stop_id equals stopID, skipping any whose id is
     * already kept; order follows allStopNotes.
     */
    private List<TableRow> findNotesForStopID(List<TableRow> allStopNotes, String stopID) {
    	ArrayList<TableRow> matchingNotes = new ArrayList<TableRow>();
    	for(int i=0; i<allStopNotes.size(); i++) {
    		if(allStopNotes.get(i).getString("stop_id").equals(stopID)) {
    			if(this.isNotYetInList(matchingNotes, allStopNotes.get(i))) {
    				matchingNotes.add((TableRow) allStopNotes.get(i).clone());
    			}
    		}
    	}
    	return matchingNotes;
    }

    /**
     * Uses the same matching and de-duplication as findNotesForStopID, applied to reference
     * numbers.
     */
    private List<TableRow> findNumbersForStopID(List<TableRow> allReferenceNumbers, String stopID) {
    	ArrayList<TableRow> matchingNumbers = new ArrayList<TableRow>();
    	for(int i=0; i<allReferenceNumbers.size(); i++) {
    		if(allReferenceNumbers.get(i).getString("stop_id").equals(stopID)) {
    			if(this.isNotYetInList(matchingNumbers, allReferenceNumbers.get(i))) {
    				matchingNumbers.add((TableRow) allReferenceNumbers.get(i).clone());
    			}
    		}
    	}
    	return matchingNumbers;
    }

    /**
     * Returns false as soon as a row in items has the same id string as item, and true otherwise,
     * including for an empty list; each call is logged at debug level.
     */
    private boolean isNotYetInList(List<TableRow> items, TableRow item) {
    	Log.d(Util.getTag(),"isNotYetInList: items=" + items + ", item=" + item + ", id=" + item.getString("id"));
    	boolean rtrn = true;

    	for (TableRow row:items) {
    		if (row.getString("id").equals(item.getString("id"))){
    			rtrn = false;
    			break;
    		}
    	}
    	
    	return rtrn;
    }


}
