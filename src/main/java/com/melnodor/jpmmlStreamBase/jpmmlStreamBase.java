package com.melnodor.jpmmlStreamBase;

import com.melnodor.sb.CompleteDataType;
import com.melnodor.sb.client.CustomFunctionResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;

import org.dmg.pmml.DataDictionary;
import org.dmg.pmml.DataField;
import org.dmg.pmml.FieldName;
import org.dmg.pmml.PMML;
import org.jpmml.evaluator.Evaluator;
import org.jpmml.evaluator.EvaluatorUtil;
import org.jpmml.evaluator.FieldValue;
import org.jpmml.evaluator.ModelEvaluator;
import org.jpmml.evaluator.ModelEvaluatorFactory;
import org.jpmml.model.ImportFilter;
import org.jpmml.model.JAXBUtil;
import org.xml.sax.InputSource;

public class jpmmlStreamBase {

	/**
	 * All state is static and shared, so loading a new model replaces the model for every caller.
	 */
	public static PMML pmmlModel = null;
	/**
	 * Never assigned here; scoring goes through the evaluator field, which prepareModel fills.
	 */
	public static ModelEvaluator modelEvaluator = null;
	public static Evaluator evaluator = null;
	public static List<FieldName> requiredPredictors = null;
	public static HashMap<String, String> dataDictionary = null;

	public static String getPredictors() {
		String output = "Predictors: ";
		if (dataDictionary == null) {
			return "No Predictors/Features.  Has a Model Been Imported?";
		}
			// Checks dataDictionary but reads requiredPredictors; both are set by a successful
			// loadModel, and prepareModel alone leaves dataDictionary null.
			for (FieldName field : requiredPredictors) {
				output += field.getValue() + ";";
			}
		return output ;
	}
	
	public static String getPredictorsType() {
		String output = "Predictor Types:";
		if (dataDictionary == null) {
			return "No Predictors/Features.  Has a Model Been Imported?";
		}
			for (FieldName field : requiredPredictors) {
				// Looks up by the field's string value, so predictors absent from the data
				// dictionary print as "null".
				output += dataDictionary.get(field.getValue()) + ";";
			}
		return output ;
	}

	/**
	 * Returns a status string instead of throwing, so a failed load reports its message; a file that
	 * fails to read keeps the earlier model, and a model that fails to prepare leaves none loaded.
	 */
	public static String loadModel(String fileLocation) {
		File file = new File(fileLocation);
		PMML previousModel = pmmlModel;
		try (InputStream is = new FileInputStream(file)) {
			// Filter the imported PMML XML Byte Stream before unmarshalling
			// to apply any
			// PMML 3.0 -> PMML 4.0 transformations (although the output may
			// not conform to
			// PMML 4.0)
			Source transformedSource = ImportFilter.apply(new InputSource(is));

			// Unmarshall the filtered PMML XML Byte Stream to a JPMML POJO
			pmmlModel = JAXBUtil.unmarshalPMML(transformedSource);
			// This is where the evaluator object is created for scoring
			// later
			prepareModel();
			// Loads the required parameters needed for the PMML Model into
			// the class
			extractPredictors();
		} catch (Exception exception) {
			if (pmmlModel != previousModel) {
				evaluator = null;
				dataDictionary = null;
			}
			System.out.println(exception.toString());
			return "Model Failed to Load: " + exception.toString();
		}
		return "Model Loaded";
	}

	public static void prepareModel() {
		// Creates the model evaluator factory
		ModelEvaluatorFactory modelEvaluatorFactory = ModelEvaluatorFactory.newInstance();

		// Creates Model Evaluator for Scoring 
		evaluator = modelEvaluatorFactory.newModelManager(pmmlModel);

		// Loads the require predictors from the model into a list object
		requiredPredictors = evaluator.getActiveFields();
	}

	/**
	 * The resolver declares a string return type to the stream engine whatever the input types.
	 */
	@CustomFunctionResolver("predictCustomFunctionResolver")
	public static String predict(String[] data) {
		FieldValue fv = null;
		
		if (evaluator == null) {
			return "No Model Loaded. Unable to Score";
		}

		// Validation. Determines if the number of features in input vector
		// differs from the number required by the model.
		if (data.length != requiredPredictors.size()) {
			return "Number of Predictors/Features does not match model";
		}
		
		LinkedHashMap<FieldName, FieldValue> arguments = new LinkedHashMap<FieldName, FieldValue>();
		for (int i = 0; i < requiredPredictors.size(); i++) {
			FieldName fieldName = requiredPredictors.get(i);
			// Keys are the lower-cased PMML data types from extractPredictors; a field missing
			// from the map makes the switch throw a NullPointerException.
			switch(dataDictionary.get(fieldName.toString())) {
			case "integer":
				// A value that does not parse throws NumberFormatException out of predict.
				fv = evaluator.prepare(fieldName, Integer.parseInt(data[i]));
				break;
			case "decimal":
				fv = evaluator.prepare(fieldName, Double.parseDouble(data[i]));
				break;
			case "double":
				fv = evaluator.prepare(fieldName, Double.parseDouble(data[i]));
				break;
			// Any other type, such as string, is passed as raw text.
			default:
				fv = evaluator.prepare(fieldName, data[i]);
				break;
			}		
			arguments.put(fieldName,fv);
		}

		Map<FieldName, ?> results = evaluator.evaluate(arguments);
		List<FieldName> targetFieldNames = evaluator.getOutputFields();
		// Only the first output field is returned; a model with none returns its first target field.
		if (targetFieldNames.isEmpty()) {
			targetFieldNames = evaluator.getTargetFields();
		}
		return EvaluatorUtil.decode(results.get(targetFieldNames.get(0))).toString();
	}

	public static CompleteDataType predictCustomFunctionResolver(CompleteDataType dataType) {
		return CompleteDataType.forString();
	}
	
	public static void extractPredictors() {
		DataDictionary modelDictionary = pmmlModel.getDataDictionary();
		List<DataField> modelDataFields = modelDictionary.getDataFields();
		dataDictionary = new HashMap<String,String>();

		for (int i = 0; i < modelDataFields.size() ;i++) {
			String myKey = modelDataFields.get(i).getName().toString();
			// Lower-casing lets the case labels in predict match the type names.
			String myValue = modelDataFields.get(i).getDataType().toString().toLowerCase();
			dataDictionary.put(myKey, myValue);

		}
	}

}
