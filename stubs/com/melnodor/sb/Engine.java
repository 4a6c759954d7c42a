// Stand-in for the stream engine: loads the class, asks the resolver of predict for its type,
// loads the model named by args[0], then scores each line of standard input as comma-separated values.
package com.melnodor.sb;

import com.melnodor.jpmmlStreamBase.jpmmlStreamBase;
import com.melnodor.sb.client.CustomFunctionResolver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class Engine {

	public static void main(String[] args) throws Exception {
		Class<?> functions = jpmmlStreamBase.class;
		Method predict = functions.getMethod("predict", String[].class);
		String resolverName = predict.getAnnotation(CustomFunctionResolver.class).value();
		Method resolver = functions.getMethod(resolverName, CompleteDataType.class);
		System.out.println("predict returns " + resolver.invoke(null, CompleteDataType.forString()));

		System.out.println(jpmmlStreamBase.loadModel(args[0]));
		System.out.println(jpmmlStreamBase.getPredictors());
		System.out.println(jpmmlStreamBase.getPredictorsType());

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			System.out.println(jpmmlStreamBase.predict(line.split(",", -1)));
		}
	}
}
