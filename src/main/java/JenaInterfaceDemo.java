/*
 * Parses an R3M mapping from a Turtle file, wraps it in a NordaTiaGraph and opens a Jena Model
 * over that graph, so all reads and writes below go through the Model API. It lists one product's
 * triples, removes the value it finds for a numeric property, adds the plain literal 500 in its
 * place, and lists that property after each write.
 */
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.FileInputStream;

import org.nordatia.jena.NordaTiaGraph;
import org.nordatia.r3m.parser.Mapping;
import org.nordatia.r3m.parser.R3MParser;

public class JenaInterfaceDemo {

	/**
	 * Relative path, so it is resolved against the working directory.
	 */
	private static final String MAPPING_FILE = "bsbm.ttl";
	private static final Resource PRODUCT = ResourceFactory.createResource("http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/Product1");
	private static final Property PROPERTY = ResourceFactory.createProperty("http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/productPropertyNumeric1");
	/**
	 * Plain literal, so it carries neither a datatype nor a language tag.
	 */
	private static final RDFNode VALUE = ResourceFactory.createPlainLiteral("500");

	@SuppressWarnings("unused")
	public static final void main(String[] args) throws Exception {

		// load the R3M mapping
		Mapping mapping;
		// The try-with-resources closes the stream once parsing ends, so mapping is assigned
		// unless an exception propagates out of main.
		try (FileInputStream in = new FileInputStream(MAPPING_FILE)) {
			R3MParser parser = new R3MParser(in);
			mapping = parser.parse();
		}
		// create an NordaTia graph with the mapping
		Graph graph = new NordaTiaGraph(mapping);
		// use Jena's ModelFactory to create a model for the graph
		Model model = ModelFactory.createModelForGraph(graph);
		
		System.out.println("Listing all triples with subject bi:Product1...");
		// Null subject, predicate or object acts as a wildcard; the cast picks the RDFNode
		// overload.
		StmtIterator stmts = model.listStatements(PRODUCT, null, (RDFNode)null);
		while (stmts.hasNext()) {
			System.out.println(stmts.next());
		}
		System.out.println("done!\n");
		
		RDFNode oldValue = null;
		
		// Only the last object survives the loop; with no match oldValue stays null and
		// getLexicalForm below throws.
		NodeIterator nodes = model.listObjectsOfProperty(PRODUCT, PROPERTY);
		while (nodes.hasNext()) {
			oldValue = nodes.next();
		}
		System.out.print("Removing triple (bi:Product1, bv:productPropertyNumeric1, "
				+ ((Literal)oldValue).getLexicalForm() + ")...");
		// Each write runs between begin and commit on the model.
		model.begin();
		model.remove(PRODUCT, PROPERTY, oldValue);
		model.commit();
		System.out.println("done!\n");
		
		System.out.println("Listing all triples (bi:Product1, bv:productPropertyNumeric1, ?)...");
		// The same query is repeated after each write so its effect shows in the output.
		stmts = model.listStatements(PRODUCT, PROPERTY, (RDFNode)null);		
		while (stmts.hasNext()) {
			System.out.println(stmts.next());
		}
		System.out.println("done!\n");
		
		System.out.print("Adding triple (bi:Product1, bv:productPropertyNumeric1, 500)...");
		model.begin();
		model.add(PRODUCT, PROPERTY, VALUE);
		model.commit();
		System.out.println("done!\n");

		System.out.println("Listing all triples (bi:Product1, bv:productPropertyNumeric1, ?)...");
		stmts = model.listStatements(PRODUCT, PROPERTY, (RDFNode)null);		
		while (stmts.hasNext()) {
			System.out.println(stmts.next());
		}
		System.out.println("done!");
		
	}

}
