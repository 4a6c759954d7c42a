/*
 * Tests drive the static jpmmlStreamBase functions against a small PMML model, covering loading,
 * describing predictors, scoring rows, error messages, and the resolver method named by the
 * annotation on predict. The loaded model sits in static fields shared by every test, so each test
 * loads or clears it itself rather than relying on the order tests run in.
 */
package com.melnodor.jpmmlStreamBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnodor.sb.CompleteDataType;
import com.melnodor.sb.client.CustomFunctionResolver;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class jpmmlStreamBaseTest {

	private static final String MODEL = "src/test/resources/model.pmml";

	@Test
	public void loadsAndDescribesModel() {
		assertEquals("Model Loaded", jpmmlStreamBase.loadModel(MODEL));
		assertEquals("Predictors: x;z;c;", jpmmlStreamBase.getPredictors());
		assertEquals("Predictor Types:integer;double;string;", jpmmlStreamBase.getPredictorsType());
	}

	@Test
	public void scoresRows() throws Exception {
		jpmmlStreamBase.loadModel(MODEL);
		// score = 1 + 2*x + 0.5*z + (10 for a, 20 for b)
		assertEquals("19.0", jpmmlStreamBase.predict(new String[] {"3", "4", "a"}));
		// Likewise 1 + 2*1 + 0.5*2 + 20 = 24.0.
		assertEquals("24.0", jpmmlStreamBase.predict(new String[] {"1", "2", "b"}));

		// A model with no output section is scored through its target field.
		File noOutput = File.createTempFile("model", ".pmml");
		noOutput.deleteOnExit();
		String pmml = new String(Files.readAllBytes(Paths.get(MODEL)), "UTF-8");
		// The (?s) flag lets .* cross line breaks, so the greedy match strips everything from the
		// first <Output> to the last </Output>.
		Files.write(noOutput.toPath(), pmml.replaceAll("(?s)<Output>.*</Output>", "").getBytes("UTF-8"));
		jpmmlStreamBase.loadModel(noOutput.getPath());
		assertEquals("19.0", jpmmlStreamBase.predict(new String[] {"3", "4", "a"}));
	}

	@Test
	public void reportsMissingModelAndWrongRow() {
		// Nulling both fields returns the class to its unloaded state whatever an earlier test
		// loaded.
		jpmmlStreamBase.evaluator = null;
		jpmmlStreamBase.dataDictionary = null;
		assertEquals("No Model Loaded. Unable to Score", jpmmlStreamBase.predict(new String[] {"3", "4", "a"}));
		assertEquals("No Predictors/Features.  Has a Model Been Imported?", jpmmlStreamBase.getPredictors());
		assertTrue(jpmmlStreamBase.loadModel("missing.pmml").startsWith("Model Failed to Load: "));

		jpmmlStreamBase.loadModel(MODEL);
		// Two values against the three predictors x, z and c give the count mismatch message.
		assertEquals("Number of Predictors/Features does not match model", jpmmlStreamBase.predict(new String[] {"3", "4"}));
	}

	@Test
	public void resolverDeclaresStringReturn() throws Exception {
		Method predict = jpmmlStreamBase.class.getMethod("predict", String[].class);
		String name = predict.getAnnotation(CustomFunctionResolver.class).value();
		// The resolver must accept a CompleteDataType and be static, because it is invoked with a
		// null receiver.
		Method resolver = jpmmlStreamBase.class.getMethod(name, CompleteDataType.class);
		assertTrue(Modifier.isStatic(resolver.getModifiers()));
		assertEquals(CompleteDataType.forString().toString(), resolver.invoke(null, CompleteDataType.forString()).toString());
	}
}
